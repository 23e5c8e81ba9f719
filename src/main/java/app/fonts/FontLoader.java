/*
 * Loads typefaces from a font provider and caches them per request and style, with a blocking path
 * and a callback path. Both paths first check the shared sFontCache under a key made of the
 * identifier and the style. On a miss, loadFontFromProvider fetches file entries, turns the fetch
 * result into a status code, builds the typeface and caches it. The callback path merges
 * concurrent requests for one key: the first caller registers a listener list in sPendingCallbacks
 * under sLock and starts one load, later callers only append to that list, and completion removes
 * the list and hands the same result to every listener. Status 0 means success; any other value is
 * a failure.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.collection.BoundedCache;
import app.collection.SmallArrayMap;
import app.util.ValueConsumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class FontLoader {
    /**
     * Shared by both paths. A typeface is stored only after a successful build, so a failure is
     * retried on the next call.
     */
    static final BoundedCache sFontCache = new BoundedCache(16);
    private static final ExecutorService sExecutor = RequestExecutor.createExecutor("fonts-androidx", 10, 10000);
    /**
     * Guards every read and write of sPendingCallbacks in this class.
     */
    static final Object sLock = new Object();
    // Callbacks waiting for a load that is already running, keyed by cache key.
    static final SmallArrayMap sPendingCallbacks = new SmallArrayMap();

    /**
     * Pairs a typeface with a status code. The int constructor always leaves typeface null, so
     * callers check statusCode before using typeface.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        final int statusCode;

        TypefaceResult(int i) {
            this.typeface = null;
            this.statusCode = i;
        }

        boolean isSuccess() {
            return this.statusCode == 0;
        }

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }
    }

    /**
     * Example: identifier "abc" with style 1 gives "abc-1"; the same request at another style is
     * cached and loaded separately.
     */
    private static String buildCacheKey(FontRequest request, int weight) {
        return request.getIdentifier() + "-" + weight;
    }

    // 0 on success, 1 when no file entries came back, -2/-3 or the first non-zero entry code otherwise.
    private static int resultStatus(FontsContract.FontFetchResult fontFetchResult) {
        // Traces: fetch status 1 gives -2 and fetch status 5 gives -3. Entries with result codes
        // [0, 3] give 3, [0, -7] give -3, and a null or empty array gives 1.
        if (fontFetchResult.getStatusCode() != 0) {
            return fontFetchResult.getStatusCode() != 1 ? -3 : -2;
        }
        FontsContract.FontFileEntry[] fileEntries = fontFetchResult.getFileEntries();
        if (fileEntries != null && fileEntries.length != 0) {
            for (FontsContract.FontFileEntry entry : fileEntries) {
                int resultCode = entry.getResultCode();
                if (resultCode != 0) {
                    return resultCode < 0 ? -3 : resultCode;
                }
            }
            return 0;
        }
        return 1;
    }

    /**
     * Runs on the calling thread and may block on the provider. The caller passes the key so the
     * stored typeface lands under the same key the two public paths check.
     */
    static TypefaceResult loadFontFromProvider(String cacheKey, Context context, FontRequest request, int fontStyle) {
        BoundedCache cache = sFontCache;
        Typeface typeface = (Typeface) cache.get(cacheKey);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }
        try {
            FontsContract.FontFetchResult fetchFontFamily = FontProvider.fetchFontFamily(context, request, null);
            int resultStatus = resultStatus(fetchFontFamily);
            if (resultStatus != 0) {
                return new TypefaceResult(resultStatus);
            }
            // A null build result is reported as -3 and nothing is cached.
            Typeface loaded = androidx.core.graphics.h_2.b(context, null, fetchFontFamily.getFileEntries(), fontStyle);
            if (loaded != null) {
                cache.put(cacheKey, loaded);
                return new TypefaceResult(loaded);
            }
            return new TypefaceResult(-3);
        } catch (PackageManager.NameNotFoundException unused) {
            return new TypefaceResult(-1);
        }
    }

    /**
     * Returns a typeface only on a cache hit, after calling callback synchronously. Otherwise it
     * returns null and callback fires once the shared load finishes.
     */
    static Typeface getFontAsync(Context context, FontRequest request, int fontStyle, Executor executor, FontResultCallback callback) {
        String buildCacheKey = buildCacheKey(request, fontStyle);
        Typeface typeface = (Typeface) sFontCache.get(buildCacheKey);
        if (typeface != null) {
            callback.onResult(new TypefaceResult(typeface));
            return typeface;
        }
        final ValueConsumer wrappedListener = new ValueConsumer() {
            public void onResult(TypefaceResult result) {
                // Turns a null load result into a -3 failure, so callback never receives null.
                if (result == null) {
                    result = new TypefaceResult(-3);
                }
                callback.onResult(result);
            }

            @Override
            public void accept(Object obj) {
                onResult((TypefaceResult) obj);
            }
        };
        // The check and the registration happen in one locked step; otherwise two callers could
        // both miss and start duplicate loads for the same key.
        synchronized (sLock) {
            ArrayList arrayList = (ArrayList) sPendingCallbacks.get(buildCacheKey);
            if (arrayList != null) {
                arrayList.add(wrappedListener);
                // A load for this key is already running, and its completion will also deliver to
                // this listener.
                return null;
            }
            ArrayList arrayList2 = new ArrayList<>();
            arrayList2.add(wrappedListener);
            sPendingCallbacks.put(buildCacheKey, arrayList2);
        }
        final String str = buildCacheKey;
        final int i = fontStyle;
        final Context context2 = context;
        final FontRequest fontRequest = request;
        Callable<TypefaceResult> loader = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    return FontLoader.loadFontFromProvider(str, context2, fontRequest, i);
                } catch (Throwable unused) {
                    return new TypefaceResult(-3);
                }
            }
        };
        // A null executor falls back to the shared sExecutor.
        Executor executor2 = executor != null ? executor : sExecutor;
        final String str2 = buildCacheKey;
        RequestExecutor.executeAsync(executor2, loader, new ValueConsumer() {
            public void onResult(TypefaceResult result) {
                ArrayList arrayList;
                int i = 0;
                synchronized (FontLoader.sLock) {
                    SmallArrayMap pending = FontLoader.sPendingCallbacks;
                    arrayList = (ArrayList) pending.get(str2);
                    // The list is removed before delivery, so a later request for this key starts
                    // a new load or hits the cache instead of joining a finished one. With no list
                    // there is nothing to notify.
                    if (arrayList != null) {
                        pending.remove(str2);
                    } else {
                        return;
                    }
                }
                // Listeners are called after leaving sLock, so callbacks run without holding it
                // and other threads can register meanwhile.
                int size = arrayList.size();
                while (i < size) {
                    ((ValueConsumer) arrayList.get(i)).accept(result);
                    i++;
                }
            }

            @Override
            public void accept(Object obj) {
                onResult((TypefaceResult) obj);
            }
        });
        return null;
    }

    /**
     * A timeoutInMillis of -1 loads on the calling thread with no limit; any other value runs the
     * load on sExecutor and waits up to that many milliseconds. This path never touches
     * sPendingCallbacks, so it does not join a running callback-path load for the same key.
     */
    static Typeface getFontSync(Context context, FontRequest request, FontResultCallback callback, int fontStyle, int timeoutInMillis) {
        String buildCacheKey = buildCacheKey(request, fontStyle);
        Typeface typeface = (Typeface) sFontCache.get(buildCacheKey);
        if (typeface != null) {
            callback.onResult(new TypefaceResult(typeface));
            return typeface;
        } else if (timeoutInMillis == -1) {
            TypefaceResult loadFontFromProvider = loadFontFromProvider(buildCacheKey, context, request, fontStyle);
            callback.onResult(loadFontFromProvider);
            return loadFontFromProvider.typeface;
        } else {
            final String str = buildCacheKey;
            final Context context2 = context;
            final FontRequest fontRequest = request;
            final int i = fontStyle;
            Callable<TypefaceResult> loader = new Callable<TypefaceResult>() {
                @Override
                public TypefaceResult call() {
                    return FontLoader.loadFontFromProvider(str, context2, fontRequest, i);
                }
            };
            try {
                TypefaceResult result = (TypefaceResult) RequestExecutor.executeWithTimeout(sExecutor, loader, timeoutInMillis);
                callback.onResult(result);
                return result.typeface;
            } catch (InterruptedException unused) {
                callback.onResult(new TypefaceResult(-3));
                return null;
            }
        }
    }
}
