/*
 * Cycles through a list of items in one ImageView. setImageList and setImageBinder both restart
 * the cycle through startScroll, which does nothing until both are set and the list is non-empty.
 * It then shows item 0 and posts nextImage, which advances, shows the next item and posts itself
 * again on the Handler every scrollInterval. stopScroll and detaching from the window remove the
 * pending post.
 */
package net.telnelix.app.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows the images of a list one after another in one ImageView, through the given binder, moving
 * on every scroll interval until stopScroll.
 */
public class CarouselView<T> extends FrameLayout {

    private final ImageView imageView;
    private final Handler handler = new Handler();
    private List<T> imageList;
    private ImageBinder<T> imageBinder;
    /**
     * In milliseconds; a change applies from the next post on, not to the one already pending.
     */
    private long scrollInterval = 3000;
    private int position;

    private final Runnable nextImage = new Runnable() {
        @Override
        public void run() {
            // Wraps to the start: with 3 images, position 2 becomes 0.
            position = (position + 1) % imageList.size();
            showImage();
            handler.postDelayed(this, scrollInterval);
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollInterval(long scrollInterval) {
        this.scrollInterval = scrollInterval;
    }

    public void setImageList(List<T> imageList) {
        this.imageList = imageList;
        startScroll();
    }

    public void setImageBinder(ImageBinder<T> imageBinder) {
        this.imageBinder = imageBinder;
        startScroll();
    }

    public void stopScroll() {
        handler.removeCallbacks(nextImage);
    }

    /**
     * Starts from the first image once both the list and the binder are set.
     */
    private void startScroll() {
        // Clears any pending post first, so a restart never leaves two cycles running.
        stopScroll();
        if (imageList == null || imageList.isEmpty() || imageBinder == null) {
            return;
        }
        position = 0;
        showImage();
        handler.postDelayed(nextImage, scrollInterval);
    }

    private void showImage() {
        imageBinder.bindImage(imageView, imageList.get(position));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    public interface ImageBinder<T> {
        void bindImage(ImageView imageView, T image);
    }
}
