/*
 * Predicate base class deciding whether an Announce is accepted.
 */
package network.filter;

import com.ss.union.login.sdk.model.Announce;

public abstract class ResultFilter {

    public abstract boolean accept(Announce announce);

}
