package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for Glide (3.x) under the shortened names the app's code uses. Every call hands on to
 * the real Glide on the class path.
 */
public class e_2 {

    /** Glide.with(Activity): requests follow the activity's lifecycle. */
    public static Requests a(Activity activity) {
        return new Requests(Glide.with(activity));
    }

    /** Glide.with(Context). */
    public static Requests b(Context context) {
        return new Requests(Glide.with(context));
    }

    /** RequestManager. */
    public static class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        /** load(String). */
        public Request a(String model) {
            return new Request(manager.load(model));
        }

        /** load(Uri). */
        public Request a(Uri model) {
            return new Request(manager.load(model));
        }
    }

    /** DrawableRequestBuilder. */
    public static class Request {
        private final DrawableRequestBuilder<?> builder;

        Request(DrawableRequestBuilder<?> builder) {
            this.builder = builder;
        }

        /** placeholder(Drawable). */
        public Request a(Drawable placeholder) {
            builder.placeholder(placeholder);
            return this;
        }

        /** override(width, height). */
        public Request a(int width, int height) {
            builder.override(width, height);
            return this;
        }

        /** into(ImageView). */
        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
