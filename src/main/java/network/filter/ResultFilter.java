package network.filter;

import lib.suite.base.framework.common.net.data.Announce;

public abstract class ResultFilter {

    /**
     * Subclasses decide per announce whether it passes; true means accepted.
     */
    public abstract boolean accept(Announce announce);

}
