/*
 * Lets the user pick an image from the device gallery, shows it in a crop view, and writes the
 * cropped result as a full-quality JPEG to JigsawKingActivity.g_strImgName. onCreate launches the
 * picker. onActivityResult loads the chosen image, animates the viewport ratio and shows the
 * buttons. onCropClicked does the write on an IO thread and then finishes with RESULT_OK or
 * RESULT_CANCELED. Retry reopens a picker under the same request code, so its result also returns
 * through onActivityResult. Back, a cancelled pick, or a failure to launch the picker each finish
 * with RESULT_CANCELED.
 */
package com.evvolia.jigsawking;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lyft.android.scissors2.CropView;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GalleryPicView extends Activity {

    static final ButterKnife.Setter<View, Integer> VISIBILITY = new ButterKnife.Setter<View, Integer>() {
        @Override public void set(View view, Integer value, int index) {
            view.setVisibility(value);
        }
    };

    @BindView(R.id.crop_view)           CropView      cropView;
    @BindViews({ R.id.cropbtn, R.id.retrybtn })       List<ImageButton> buttons;

    /**
     * Collects the crop subscription so onDestroy can cancel a write that is still running.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.picview);
        ButterKnife.bind(this);

        Intent pictureActionIntent = null;

        // If launching the picker throws, for instance because no app handles ACTION_PICK, the
        // catch below ends the activity with RESULT_CANCELED.
        try {
            if (cropView != null) {
                pictureActionIntent = new Intent(
                        Intent.ACTION_PICK);
                pictureActionIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pictureActionIntent.setType("vnd.android.cursor.dir/image");
                // onActivityResult and onRetryClicked both use request code RC_PICVIEW.
                startActivityForResult(pictureActionIntent, JigsawKingActivity.RC_PICVIEW);

            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } catch (Exception e){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only request RC_PICVIEW is handled. A result code other than OK or CANCELED leaves the
        // activity open with no image loaded.
        if(requestCode == JigsawKingActivity.RC_PICVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen item's content URI as the result intent's data;
                // the crop view loads the image from that URI.
                Uri selectedImage = imageReturnedIntent.getData();
                cropView.extensions().load(selectedImage);

                float fromRatio = cropView.getImageRatio();
                // Float.compare(0f, 1f) is never zero, so the viewport always animates toward a
                // ratio of 1, from 1.5 for a 3:2 image, over 420 ms.
                float toRatio = Float.compare(0f, 1f) == 0 ? cropView.getImageRatio() : 1f;
                ObjectAnimator ratioAnim = ObjectAnimator.ofFloat(cropView, "viewportRatio", fromRatio, toRatio).setDuration(420);
                autoCancel(ratioAnim);
                ratioAnim.addListener(animatorListener);
                ratioAnim.start();

                // Makes both buttons visible once an image has been loaded.
                ButterKnife.apply(buttons, VISIBILITY, View.VISIBLE);
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled pick, including one started by retry, closes this activity as
                // cancelled instead of leaving it open.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /** This listener does nothing. */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animator) { }
        @Override public void onAnimationEnd(Animator animator) { }
        @Override public void onAnimationCancel(Animator animator) { }
        @Override public void onAnimationRepeat(Animator animator) { }
    };

    @Override public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override protected void onDestroy() {
        // Cancels a pending crop so its callbacks do not call setResult and finish after the
        // activity is destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static void autoCancel(ObjectAnimator animator) {
        // setAutoCancel exists only from API 18, so on older devices the animator runs without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            animator.setAutoCancel(true);
        }
    }

    @OnClick(R.id.cropbtn) public void onCropClicked() {

        File toFile = new File(JigsawKingActivity.g_strImgName);
        // into returns a Future; Observable.from waits on it on an IO thread and delivers the
        // outcome on the main thread, where the result code is set and the activity finishes.
        Observable<Void> result = Observable.from(cropView.extensions()
                .crop()
                .quality(100)
                .format(Bitmap.CompressFormat.JPEG)
                .into(toFile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        subscriptions.add(result.subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable e) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }));
    }

    @OnClick(R.id.retrybtn) public void onRetryClicked() {
        // Reopens the picker under RC_PICVIEW, so the new choice replaces the image through
        // onActivityResult.
        cropView.extensions().pickUsing(this, JigsawKingActivity.RC_PICVIEW);
    }


    /**
     * Finds the file path behind a media URI by querying its DATA column and reading the first
     * row, using a CursorLoader run synchronously on the calling thread.
     */
    String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
