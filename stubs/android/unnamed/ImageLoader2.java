// Stand-in for the rich-text loader that the app calls ImageLoader2 (it shows HTML, pictures
// included, in a TextView), which no registry serves. Renders the HTML with android.text.Html;
// each <img> shows the placeholder until Glide has loaded its picture, scaled to the text width.
// Only the members the app calls.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ImageLoader2 {

    private final String html;
    private int placeholder;

    private ImageLoader2(String html) {
        this.html = html;
    }

    public static ImageLoader2 from(String html) {
        return new ImageLoader2(html);
    }

    /** Shown in place of each picture while it loads; none by default. */
    public ImageLoader2 placeholder(@DrawableRes int res) {
        placeholder = res;
        return this;
    }

    /** A null view (one that is gone) is left alone. */
    public void into(final TextView textView) {
        if (textView == null) {
            return;
        }
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final Picture picture = new Picture();
                if (placeholder != 0) {
                    picture.show(ContextCompat.getDrawable(textView.getContext(), placeholder));
                }
                Glide.with(textView).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), resource);
                        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                        int height = resource.getHeight();
                        if (width > 0) {
                            height = resource.getHeight() * width / resource.getWidth();
                        } else {
                            width = resource.getWidth();
                        }
                        drawable.setBounds(0, 0, width, height);
                        picture.show(drawable);
                        // lays the text out again around the picture's new size
                        textView.setText(textView.getText());
                    }
                });
                return picture;
            }
        };
        textView.setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
    }

    /** The drawable an <img> gets: it draws whatever it shows now (placeholder, then picture). */
    private static final class Picture extends Drawable {
        private Drawable drawable;

        void show(Drawable next) {
            if (next != null && next.getBounds().isEmpty()) {
                next.setBounds(0, 0, next.getIntrinsicWidth(), next.getIntrinsicHeight());
            }
            drawable = next;
            if (next != null) {
                setBounds(next.getBounds());
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
