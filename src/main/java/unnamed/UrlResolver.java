package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * String mapper that resolves relative paths into a absolute one given a specified base URL.
 *
 * @see StringMapper
 */
public class UrlResolver extends StringMapper {

    /**
     * This is null when the string base URL was malformed; map then returns values unchanged.
     */
    private final URL url;

    /**
     * Constructs an instance of this class using the information provided.
     *
     * @param baseUrl base URL to be used to resolve relative paths
     */
    public UrlResolver(@NonNull String baseUrl) {
        // A malformed base is logged, not thrown.
        this.url = parseUrl(baseUrl);
    }

    /**
     * Static constructor that creates an instance of this class.
     *
     * @param baseUrl base URL to be used to resolve relative paths
     * @return an instance of this class, never {@code null}
     */
    @NonNull
    public static UrlResolver fromString(@NonNull String baseUrl) {
        return new UrlResolver(baseUrl);
    }

    /**
     * Static constructor that creates an instance of this class using a {@link URL}.
     *
     * @param baseUrl base URL to be used to resolve relative paths
     * @return an instance of this class, never {@code null}
     */
    public static UrlResolver fromUrl(@NonNull URL baseUrl) {
        return new UrlResolver(baseUrl);
    }

    /**
     * Convenience method that allows us to safely parse an URL.
     *
     * @param url string URL to be parsed into a URL
     * @return {@code null} if the URL it's malformed, {@code URL} otherwise
     */
    @Nullable
    private static URL parseUrl(String url) {
        try {
            return new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Constructs an instance of this class using the information provided.
     *
     * @param baseUrl base URL to be used to resolve relative paths
     */
    public UrlResolver(@NonNull URL baseUrl) {
        this.url = baseUrl;
    }

    @NonNull
    @Override
    public String map(@NonNull String value) {
        // Relative values resolve against the base path: base ".../docs/" with "img/a.png" gives
        // ".../docs/img/a.png". Absolute values replace the base.
        if (url != null) {
            try {
                return (new URL(url, value)).toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // This is also returned when resolution throws MalformedURLException.
        return value;
    }
}
