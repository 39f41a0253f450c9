package cn.telvobex.feoa.location.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.protocol.entity.LocationRequest;
import cn.telvobex.android.protocol.entity.base.FileRequest;
import cn.telvobex.android.protocol.entity.base.FileRequestContent;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.AttachmentUploader;
import cn.telvobex.feoa.location.LocationChooseWithSlideActivity;
import cn.telvobex.feoa.location.OnSiteSignContract;
import cn.telvobex.feoa.location.model.LocationPhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fills the on-site sign-in screen from the LocationPhotoItem the location screen sends, keeps the
 * photo in a file across restarts and sends the sign-in (a LocationRequest with the photo as its
 * attachment) through AttachmentUploader, which returns to the location screen on success.
 * <p>
 * takePhotoType: 1203 a chosen place whose sign-in needs a photo (place name fixed); 1205 a
 * sign-in within the working time with no place found; 1204 a location report outside any
 * working time (no sign-in time shown). In the last two the user names the place.
 */
public class OnSiteSignPresenterImpl implements OnSiteSignContract.OnSiteSignPresenter {
    public static final int REQUEST_TAKE_PHOTO = 200;

    private static final int TYPE_PLACE_PHOTO = 1203;
    private static final int TYPE_REPORT = 1204;
    private static final int TYPE_SIGN = 1205;

    private static final String KEY_ITEM = "LOCATION_PHOTO_ITEM";
    private static final String KEY_PHOTO_PATH = "LOCATION_PHOTO_PATH";

    private OnSiteSignContract.OnSiteSignView view;
    private Activity activity;
    private LocationPhotoItem item = new LocationPhotoItem();
    private String photoPath;
    private boolean submitted;

    public OnSiteSignPresenterImpl(OnSiteSignContract.OnSiteSignView view) {
        this.view = view;
        // The view is the on-site sign-in activity, which also starts the camera and the upload.
        this.activity = (Activity) view;
    }

    @Override
    public void handleIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(KEY_ITEM);
        LocationPhotoItem parsed = TextUtils.isEmpty(json) ? null
                : (LocationPhotoItem) JsonUtils.fromJson(json, LocationPhotoItem.class);
        if (parsed != null) {
            item = parsed;
        }
        // Without a chosen place the address is the one of the last fix (province and city).
        if (TextUtils.isEmpty(item.address) && !TextUtils.isEmpty(LocationChooseWithSlideActivity.currentAddress)) {
            item.address = LocationChooseWithSlideActivity.currentAddress;
        }
        view.setTime(item.time);
        view.setTitle(item.title);
        view.setAddress(item.address);
        view.setAddressVisible(!TextUtils.isEmpty(item.address));
        view.setTimeVisible(item.takePhotoType != TYPE_REPORT && !TextUtils.isEmpty(item.time));
        if (item.takePhotoType == TYPE_PLACE_PHOTO && !TextUtils.isEmpty(item.title)) {
            view.setTitleEnabled(false);
            view.setTitleNumsVisible(false);
        } else {
            view.setTitleEnabled(true);
            view.enableTitleCounter();
            view.setTitleNumsVisible(true);
        }
        showPhoto(null);
    }

    @Override
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity.getString(R.string.onsite_sign_no_camera));
        }
    }

    /**
     * The camera returns its picture in the "data" extra; it is kept as a JPEG in the cache
     * directory for the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null
                || data.getExtras() == null) {
            return;
        }
        Object picture = data.getExtras().get("data");
        if (!(picture instanceof Bitmap)) {
            return;
        }
        Bitmap bitmap = (Bitmap) picture;
        File file = new File(activity.getCacheDir(), "onsite_sign_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            FELog.errorTag("OnSiteSign", "photo not saved: " + e.getMessage());
            return;
        }
        removePhotoFile();
        photoPath = file.getPath();
        showPhoto(bitmap);
    }

    @Override
    public void deletePhoto() {
        removePhotoFile();
        showPhoto(null);
    }

    @Override
    public void submitSignIn(String content) {
        if (item.takePhoto && photoPath == null) {
            ToastUtils.show(activity.getString(R.string.onsite_sign_photo_needed));
            return;
        }
        String title = view.getTitleText();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(activity.getString(R.string.onsite_sign_title_needed));
            return;
        }
        LocationRequest request = new LocationRequest();
        request.setLatitude(item.latitude);
        request.setLongitude(item.longitude);
        request.setAddress(item.address);
        request.setName(title);
        request.setSendType(item.sendType);
        request.setContent(content);

        FileRequest fileRequest = new FileRequest();
        fileRequest.setRequestContent(request);
        if (photoPath != null) {
            String attachmentGUID = UUID.randomUUID().toString();
            request.setAttachmentGUID(attachmentGUID);
            List<String> files = new ArrayList<String>();
            files.add(photoPath);
            FileRequestContent fileContent = new FileRequestContent();
            fileContent.setAttachmentGUID(attachmentGUID);
            fileContent.setFiles(files);
            fileRequest.setFileContent(fileContent);
        }
        submitted = true;
        // On success the uploader toasts, flags the location screen for a refresh and brings it
        // back to the top, which closes this screen.
        AttachmentUploader uploader = new AttachmentUploader(activity);
        uploader.setTarget(LocationChooseWithSlideActivity.class, null);
        uploader.upload(fileRequest);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_ITEM, JsonUtils.toJson(item));
        outState.putString(KEY_PHOTO_PATH, photoPath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        String json = savedInstanceState.getString(KEY_ITEM);
        if (!TextUtils.isEmpty(json)) {
            item = JsonUtils.fromJson(json, LocationPhotoItem.class);
        }
        String path = savedInstanceState.getString(KEY_PHOTO_PATH);
        if (path != null && new File(path).exists()) {
            photoPath = path;
            showPhoto(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * A photo that was never sent is removed with the screen, unless the screen only restarts.
     */
    @Override
    public void onDestroy() {
        if (!submitted && !activity.isChangingConfigurations()) {
            removePhotoFile();
        }
        view = null;
    }

    private void showPhoto(Bitmap bitmap) {
        view.setPhoto(bitmap);
        view.setDeleteVisible(bitmap != null);
    }

    private void removePhotoFile() {
        if (photoPath != null) {
            new File(photoPath).delete();
            photoPath = null;
        }
    }
}
