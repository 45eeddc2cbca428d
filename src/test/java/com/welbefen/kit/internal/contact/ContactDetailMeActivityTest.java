/*
 * Tests the signed-in user's own profile under Robolectric, with a seeded login and a
 * sandbox-authority shadow. One test opens the profile directly and checks that tapping the avatar
 * row starts the large avatar screen with the user's id and an editable flag. Another walks from
 * the "Me" tab through the profile and avatar screens, answering the album pick and the crop by
 * handing intents back through shadows. It then checks the cropped bitmap and the uploaded avatar
 * path that comes back. A third renders the QR code under native graphics and decodes it back to a
 * link to the user.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.im.ConversationCropActivity;
import com.welbefen.kit.utils.QrCodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** My profile: it shows me, and its avatar row leads to changing my avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ContactDetailMeActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Unlike the search test's helper, this one needs the whole text to match exactly and ignores
     * visibility.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myProfileShowsMeAndLeadsToMyAvatar() {
        ContactDetailMeActivity me = d.open(ContactDetailMeActivity.class);
        View content = me.findViewById(R.id.detail_content_container);
        d.waitFor(() -> shows(content, "Alice Chen"));

        d.tap(avatarRow(me));
        Intent avatar = shadowOf(me).getNextStartedActivity();
        assertEquals(LargeAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        // The same id 101 appears in the QR link that showsMyQrCode decodes.
        assertEquals(101, avatar.getIntExtra("person_id", 0));
        assertTrue(avatar.getBooleanExtra("avatar_revisable", false));
    }

    /** From "Me": my profile, my avatar, a picture from the album turned and cropped and saved becomes my avatar on the server. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesMyAvatarThroughTheCrop() throws Exception {
        ClientTabActivity main = d.logIn();
        // The "Me" tab is found by its tag, and its activity is taken from the tab host's local
        // activity manager to reach its views.
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        View mine = main.getLocalActivityManager().getActivity("MineActivity").getWindow().getDecorView();
        // A non-empty name means the "Me" page has loaded, so its name row can be tapped.
        d.waitFor(() -> ((TextView) mine.findViewById(R.id.person_name)).length() > 0);
        d.tap(mine.findViewById(R.id.container_user_name));
        ContactDetailMeActivity me = d.next(ContactDetailMeActivity.class);
        d.waitFor(() -> shows(me.findViewById(R.id.detail_content_container), "Alice Chen"));
        d.tap(avatarRow(me));
        LargeAvatarActivity avatar = d.next(LargeAvatarActivity.class);
        d.tap(avatar, R.id.title_right_more);
        // The permission is granted before the album option is tapped, so the album flow goes on
        // instead of stopping to ask.
        shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
        d.tap(d.dialog().findViewById(R.id.choose_from_album));

        // A 64x48 PNG is written with AWT into the public pictures directory, for the faked
        // gallery result to point at.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        picture.getParentFile().mkdirs();
        BufferedImage taken = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // The rest stays black, the zero value of a new TYPE_INT_RGB image, so the halves can be
        // told apart after rotation.
        taken.getGraphics().fillRect(0, 0, 32, 48); // its left half white
        ImageIO.write(taken, "png", picture);
        // The gallery request is taken from the queue of activities started for a result and
        // answered with the file path under "single_path". The avatar screen then starts the crop
        // for a result, and the test opens that crop itself.
        Intent gallery = shadowOf(avatar).getNextStartedActivityForResult().intent; // the user picks it in the gallery
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("single_path", picture.getPath()));
        Intent cropping = shadowOf(avatar).getNextStartedActivityForResult().intent;
        ConversationCropActivity crop = (ConversationCropActivity) d.openIntent(cropping);
        assertEquals(crop.getString(R.string.mx_cancel), ((TextView) crop.findViewById(R.id.btn_edit_cancel)).getText().toString());
        // One turn makes the image 48x64 with its former left half on top. The square frame then
        // keeps 48x48, so a pixel in row 0 should be white and one in row 47 black.
        d.tap(crop, R.id.btn_edit_rotate);
        d.tap(crop, R.id.btn_edit_save);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("photoedit_path"));
        assertEquals(48, saved.getWidth()); // the 64x48 picture turned upright, in the avatar's square frame
        assertEquals(48, saved.getHeight());
        assertTrue(Color.red(saved.getPixel(24, 0)) > 200 && Color.red(saved.getPixel(24, 47)) < 50); // its white half on top
        // The crop's result is fed back to the avatar screen, which uploads the picture and then
        // finishes.
        shadowOf(avatar).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        d.waitFor(avatar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        assertTrue(shadowOf(avatar).getResultIntent().getStringExtra("avatar_url").startsWith("/api/v1/uploaded_files/"));
    }

    /** From "Me": my QR code, which a colleague's scan turns into my profile. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsMyQrCode() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity mine = main.getLocalActivityManager().getActivity("MineActivity");
        d.tap(mine, R.id.mine_qr_code);
        ContactDetailMeQRActivity qr = d.next(ContactDetailMeQRActivity.class);
        ImageView code = qr.findViewById(R.id.user_qr_image);
        // A BitmapDrawable in the image view means the code has been generated.
        d.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        assertTrue(code.isShown() && code.getWidth() > 0 && code.getWidth() == code.getHeight());
        // The avatar overlay must be smaller than the code it sits on.
        assertTrue(qr.findViewById(R.id.user_avatar).getWidth() < code.getWidth());
        assertEquals("native://showUser?101", QrCodeUtils.decodeQrCode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    /** The row of my profile that holds my avatar. */
    private static View avatarRow(Activity me) {
        View row = me.findViewById(R.id.avatar);
        while (row.getId() != R.id.item_container) {
            row = (View) row.getParent();
        }
        return row;
    }
}
