package g.a.a.b.o.c;

import android.os.Bundle;

/**
 * Stand-in for the one-key carrier login SDK's phone-info callback: a(Bundle) with
 * "security_phone" (masked) and "net_type" (mobile, unicom or telecom), or a(error).
 */
public abstract class a_2 {
    public abstract void a(Bundle bundle);

    public abstract void a(b_2 error);
}
