package elreno.util.imageLoader;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoaderWrapper {

    /**
     * The shared loader, initialised on first use. Its disk cache is in the app's cache folder,
     * which the FileProvider paths cover for sharing; the image views pass their caching options.
     */
    public static synchronized ImageLoader getLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context appContext = context.getApplicationContext();
            loader.init(new ImageLoaderConfiguration.Builder(appContext)
                    .diskCache(new UnlimitedDiskCache(new File(appContext.getCacheDir(), "images")))
                    .build());
        }
        return loader;
    }
}
