/*
 * Reads a LocationData from the intent_params extra and fills the title, address and snapshot
 * views; without that extra the screen closes at once. The snapshot is a Base64 image decoded to a
 * bitmap. The hand-off to a map app is wired only when the location allows extra operations.
 */
package com.welbefen.kit.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.ui.RootActivity;

/**
 * Shows a shared location: its name, address and map snapshot. Tapping the snapshot hands the
 * coordinates to a map app on the device.
 */
public class LocationShowActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_details);
        LocationData location = (LocationData) getIntent().getSerializableExtra("intent_params");
        if (location == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(location.name);
        ((TextView) findViewById(R.id.details)).setText(location.address);
        ImageView snapshot = findViewById(R.id.selected_img);
        // An empty image string leaves the layout's own picture. Bytes that BitmapFactory cannot
        // decode give null and are skipped the same way.
        if (!TextUtils.isEmpty(location.base64Img)) {
            byte[] bytes = Base64.decode(location.base64Img, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                snapshot.setImageBitmap(bitmap);
            }
        }
        if (location.hasExtraOperate) {
            snapshot.setOnClickListener(v -> {
                // The name is URI-encoded so spaces or parentheses cannot break the query.
                // Latitude 31.2, longitude 121.5 and name Park give
                // geo:31.2,121.5?q=31.2,121.5(Park).
                String label = location.name == null ? "" : Uri.encode(location.name);
                Uri uri = Uri.parse("geo:" + location.latitude + "," + location.longitude + "?q="
                        + location.latitude + "," + location.longitude + "(" + label + ")");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // no map app on the device
                }
            });
        }
    }
}
