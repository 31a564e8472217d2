/*
 * Generic callback that hands its implementer a presenter of type T.
 */
package login.callback;

public interface ResultCallback<T> {

    void setPresenter(T presenter);
}
