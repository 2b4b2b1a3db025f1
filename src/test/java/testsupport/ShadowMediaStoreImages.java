package testsupport;

import android.content.ContentResolver;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's gallery for the tests: Robolectric's default graphics cannot decode the saved
 * picture file that MediaStore.Images.Media.insertImage(path) reads, so the gallery copy is only
 * acknowledged. The app's picture is still drawn and written to its files dir.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {
    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
        return "content://media/external/images/media/" + Math.abs(imagePath.hashCode());
    }
}
