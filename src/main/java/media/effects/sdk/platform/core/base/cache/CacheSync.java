package media.effects.sdk.platform.core.base.cache;

/**
 * Marks that the platform keeps its downloads in step with the file cache; a download task tells
 * its monitor of each finished effect only when there is one.
 */
public class CacheSync {
}
