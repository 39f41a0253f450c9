/*
 * Displays one guide image as a page used by GuidePagerAdapter. newInstance stores a raw resource
 * id, onCreateView decodes that resource into a bitmap with reduced-memory options and sets it on
 * the custom image view, and onDestroy recycles the bitmap held by that view's drawable. The
 * resource id must be set through newInstance or setResId before the view is created, because
 * onCreateView reads it to open the resource.
 */
package cn.telvobex.feoa.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.GuideViewpagerItemImage;

import java.io.IOException;
import java.io.InputStream;

public class GuideFragment extends Fragment {

    private GuideViewpagerItemImage imageView;
    private int resId;

    public static GuideFragment newInstance(int resId) {
        GuideFragment fragment = new GuideFragment();
        fragment.setResId(resId);
        return fragment;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.use_guide, container, false);
        imageView = (GuideViewpagerItemImage) rootView.findViewById(R.id.use_guide_img);

        //为了避免OOM 需要设置BitmapFactory. Options
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, so a 1080x1920
        // image needs 4,147,200 bytes rather than 8,294,400.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = getActivity().getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            // A failure to close is ignored because the bitmap has already been decoded from the
            // stream.
            is.close();
        } catch (IOException e) {
            // nothing to do if the stream cannot be closed
        }
        imageView.setImageBitmap(bitmap);
        return rootView;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if(imageView!=null) {
    		((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
    	}
    }
}
