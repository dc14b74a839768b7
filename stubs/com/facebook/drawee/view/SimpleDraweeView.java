// Stand-in for the shrunk image loader's image view: no registry serves it; written from this app's callers.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows its controller's image: a drawable resource as it is, an http(s) address
 * downloaded off the main thread, any other URI handed to the ImageView.
 */
public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(final c_2 controller) {
        this.controller = controller;
        if (controller.request.uri == null) {
            setImageResource(controller.request.resourceId);
            return;
        }
        String scheme = controller.request.uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            setImageURI(controller.request.uri);
            return;
        }
        setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // a newer controller wins over this download
                            if (SimpleDraweeView.this.controller == controller)
                                setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w("SimpleDraweeView", "image not loaded: " + controller.request.uri, e);
                }
            }
        }).start();
    }
}
