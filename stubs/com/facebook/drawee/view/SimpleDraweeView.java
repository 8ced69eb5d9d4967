package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;
import com.facebook.imagepipeline.l.b_2;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the image library's image view, written from the app's callers: shows the image
 * that its controller's request names, a drawable at once or an image fetched from a URL off the
 * main thread.
 */
public class SimpleDraweeView extends ImageView
{
    private c_2.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public c_2.Controller getController()
    {
        return controller;
    }

    public void setController(final c_2.Controller controller)
    {
        this.controller = controller;
        final b_2.Request request = controller.request;
        if (request.uri == null)
        {
            setImageResource(request.resId);
            return;
        }
        setImageDrawable(null);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try (InputStream in = new URL(request.uri.toString()).openStream())
                {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A newer controller may have been set while this image was fetched.
                            if (SimpleDraweeView.this.controller == controller)
                            {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    Log.w("SimpleDraweeView", "Could not fetch " + request.uri, ex);
                }
            }
        }).start();
    }
}
