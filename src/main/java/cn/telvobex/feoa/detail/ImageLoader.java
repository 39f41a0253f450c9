/*
 * Static helpers that load images into an ImageView through one shared Picasso instance. The
 * instance is installed when the class is first loaded and uses OkHttpDownloader with its disk
 * cache. Network loads always get a placeholder and an error image and can carry a text badge
 * transform.
 */
package cn.telvobex.feoa.detail;

import android.content.Context;
import android.widget.ImageView;

import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.TextBadgeTransform;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ImageLoader {
    static {
        Picasso.setSingletonInstance(new Picasso.Builder(FEApplication.getAppContext())
            .downloader(new OkHttpDownloader(FEApplication.getAppContext()))
            .build());
    }


    public static void loadByResId(Context context, ImageView target, int resId) {
        Picasso.with(context).load(resId).into(target);
    }

    public static void loadFromFile(Context context, ImageView target, File file) {
        Picasso.with(context).load(file).into(target);
    }

    public static void invalidate(Context context, File image) {
        Picasso.with(context).invalidate(image);
    }

    public static void loadUrlWithResId(Context context, ImageView target, String path, int defaultImage) {
        loadImage(context, target, path, null, defaultImage);
    }

    public static void loadServerImage(Context context, ImageView target, String path, String badge) {
        // The path is appended to the signed-in user's base URL, and resId 0 selects the default
        // person image.
        String url = ((FEApplication) context.getApplicationContext()).getUserInfo().getUrl() + path;
        loadImage(context, target, url, badge, 0);
    }

    public static void loadImage(Context context, ImageView target, String url, String badge, int resId) {
        TextBadgeTransform badgeTransform = null;
        if (StringUtils.isNotEmpty(badge))
            badgeTransform = new TextBadgeTransform(badge);
        RequestCreator creator = Picasso.with(context).load(url);
        // A nonzero resId is used as both placeholder and error image, while 0 falls back to
        // head_person_fe.
        if (resId != 0) {
            creator.placeholder(resId);
            creator.error(resId);
        } else {
            creator.placeholder(R.drawable.head_person_fe);
            creator.error(R.drawable.head_person_fe);
        }
        if (badgeTransform != null)
            creator.transform(badgeTransform);
        // Tagging with the context lets Picasso pause, resume or cancel this request by that tag.
        if (context != null)
            creator.tag(context);
        creator.into(target);
    }

}
