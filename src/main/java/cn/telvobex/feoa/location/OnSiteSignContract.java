package cn.telvobex.feoa.location;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

/**
 * 外勤签到：the on-site sign-in screen (a place, the time, a note and a photo) and the presenter
 * that fills it from the launching intent, takes and drops the photo and sends the sign-in.
 */
public interface OnSiteSignContract {

    interface OnSiteSignView {
        void setTime(String time);

        void setTitle(String title);

        /**
         * The place name as typed, trimmed.
         */
        String getTitleText();

        /**
         * The note as typed, trimmed.
         */
        String getContent();

        /**
         * Makes the title editable with a length counter.
         */
        void enableTitleCounter();

        void setTitleNumsVisible(boolean titleNumsVisible);

        void setAddress(String address);

        void setTitleEnabled(boolean enabled);

        void setTimeVisible(boolean timeVisible);

        void setAddressVisible(boolean addressVisible);

        /**
         * Null shows the add-photo placeholder.
         */
        void setPhoto(Bitmap bitmap);

        BitmapDrawable getPhotoDrawable();

        void setDeleteVisible(boolean deleteVisible);
    }

    interface OnSiteSignPresenter {
        /**
         * Reads the "LOCATION_PHOTO_ITEM" extra (a LocationPhotoItem as JSON) and sets up the view.
         */
        void handleIntent(Intent intent);

        void takePhoto();

        void deletePhoto();

        /**
         * Sends the sign-in with the given note, the place name and the photo.
         */
        void submitSignIn(String content);

        void onSaveInstanceState(Bundle outState);

        void onRestoreInstanceState(Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onDestroy();
    }
}
