// Stand-in for android-image-cropper 2.x (com.theartofdev.edmodo.cropper.CropImageActivity), which no registry serves: the library's crop screen is a whole UI; this one has none and returns the picture uncropped.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Answers at once with RESULT_OK and the source picture's uri as the crop result, then closes.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source));
        setResult(RESULT_OK, data);
        finish();
    }
}
