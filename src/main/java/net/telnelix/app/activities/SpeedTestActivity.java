/*
 * Screen that runs a network test on a background thread and shows its output, step indicators and
 * a retest button. Opening it starts a test at once. startTest clears the text and indicators,
 * disables the button and runs the shared SpeedTestRunnable on a new thread. That runnable sends
 * every UI change back through runOnUiThread and re-enables the button at the end. Leaving the
 * screen interrupts the thread, which the runnable polls between steps.
 */
package net.telnelix.app.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.telnelix.app.R;
import net.telnelix.app.base.BasicActivity;

/**
 * 测速Activity
 */
public class SpeedTestActivity extends BasicActivity {

	@BindView(R.id.tv_result)
	TextView tvResult;
	@BindView(R.id.btn_retest)
	Button btnRetest;
	@BindView(R.id.sv)
	ScrollView sv;
	@BindView(R.id.progress_1)
	View progress1;
	@BindView(R.id.progress_2)
	View progress2;
	@BindView(R.id.progress_3)
	View progress3;
	@BindView(R.id.progress_4)
	View progress4;
	@BindView(R.id.progress_5)
	View progress5;
	@BindView(R.id.progress_6)
	View progress6;

	private final int retryCount = 10;
	/**
	 * One runnable instance serves every run, so each new thread shares its fields.
	 */
	private Runnable testTask = new SpeedTestRunnable(this);
	ValueAnimator progressAnimator;
	Thread testThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		setToolbarTitle("一键测速");
		testThread = new Thread(testTask);
		startTest();
	}

	private void startTest() {
		btnRetest.setEnabled(false);
		btnRetest.setText("正在检测");
		tvResult.setText("");
		resetProgress();
		// A fresh Thread is needed on each start because a Thread object can be started only once.
		testThread = new Thread(testTask);
		testThread.start();
	}

	/**
	 * Cancelling first stops a running animator from raising an indicator's alpha again right
	 * after it is zeroed.
	 */
	private void resetProgress() {
		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		progress1.setAlpha(0);
		progress2.setAlpha(0);
		progress3.setAlpha(0);
		progress4.setAlpha(0);
		progress5.setAlpha(0);
		progress6.setAlpha(0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_speed_test;
	}

	@Override
	protected void onDestroy() {
		// Interrupting only sets the flag that the runnable and TraceListener check; the runnable
		// then returns without posting any further steps.
		testThread.interrupt();
		super.onDestroy();
	}

	@OnClick(R.id.btn_retest)
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btn_retest:
				startTest();
				break;
		}
	}
}
