/*
 * Full-screen viewer for an image fetched from a URL passed as an intent extra, with a title and a
 * progress bar. initViews binds the views that initData then uses: initData reads the URL and
 * title extras and hands the URL to the shared FEApplication.imageLoader. The loader's listener
 * shows the progress bar while loading, and onDestroy cancels any pending load before the view's
 * bitmap is recycled.
 */
package cn.telvobex.feoa.commonality;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.BitmapUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import uk.co.senab.photoview.PhotoView;

public class ShowNetPhotoActivity extends FEActivity {

	private PhotoView photoView;
	private ProgressBar progressBar;
	private TextView titleView;
	private String photoUrl,photoTitle;
	
	/**
	 * The bar becomes visible when loading starts and is hidden on completion, failure or
	 * cancellation, so it never stays up after a load ends.
	 */
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags are set before setContentView, so the layout is shown without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shownetphoto);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		photoView = (PhotoView) findViewById(R.id.net_photoview);
		progressBar = (ProgressBar) findViewById(R.id.net_photo_bar);
		titleView = (TextView) findViewById(R.id.net_photo_title);
	}
	
	@Override
	public void initData() {
		super.initData();
		// The URL and title are read under these extra keys; the URL goes to the loader as given.
		photoUrl = getIntent().getStringExtra("NET_PHOTO_URL");
		photoTitle = getIntent().getStringExtra("NET_PHOTO_TITLE");
		titleView.setText(photoTitle);
		// Loading is asynchronous and uses the app-wide display options; the listener callbacks
		// drive the progress bar.
		FEApplication.imageLoader.displayImage(photoUrl, photoView, FEApplication.imageOptions, imageLoadListener);
	}
	
	@Override
	public void bindListeners() {
		super.bindListeners();
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling first keeps a load that finishes late from delivering an image into photoView
		// after its bitmap is recycled below.
		FEApplication.imageLoader.cancelDisplayTask(photoView);
		super.onDestroy();
		BitmapUtils.recycleImage(photoView);
	}
}
