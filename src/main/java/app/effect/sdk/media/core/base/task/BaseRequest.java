package app.effect.sdk.media.core.base.task;

/**
 * A request in flight.
 */
public class BaseRequest {
}
