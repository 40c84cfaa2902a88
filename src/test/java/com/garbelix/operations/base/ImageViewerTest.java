/*
 * Shows two PNG files through ImageViewer with ids 7 and 9. It checks that the intent started
 * opens MixedPreviewActivity and that the second photo in its photos extra carries id 9. It then
 * starts the preview with that intent and checks that its image views hold bitmaps of widths 3 and
 * 5, in that order.
 */
package com.garbelix.operations.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void showOpensPreviewThatShowsEachPhotoFromItsPath() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The ids are paired with the paths by position, so b.png should get 9.
        ImageViewer.Companion.show(host, new ArrayList<>(List.of(png("a.png", 3, 2), png("b.png", 5, 4))),
                new ArrayList<>(List.of(7L, 9L)));

        // Robolectric records the intent without launching it, so the test builds the preview
        // itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9L, ((List<PhotoModel>) intent.getSerializableExtra("photos")).get(1).getId());

        Activity preview = Robolectric.buildActivity(MixedPreviewActivity.class, intent).setup().get();
        List<Integer> widths = new ArrayList<>();
        collectImageWidths(preview.findViewById(android.R.id.content), widths);
        // The distinct widths show that each image came from its own file, and their order follows
        // the depth-first walk of the view tree.
        assertEquals(List.of(3, 5), widths);
    }

    private String png(String name, int width, int height) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real PNG of the given size, so the preview's decoded bitmap width can be
            // compared with it.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void collectImageWidths(View view, List<Integer> widths) {
        // Only image views holding a BitmapDrawable count; empty ones or ones with other drawables
        // are skipped.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            widths.add(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth());
        }
        if (view instanceof ViewGroup) {
            // Walks the children in index order, which gives the widths in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectImageWidths(((ViewGroup) view).getChildAt(i), widths);
            }
        }
    }
}
