package g.a.a.b.o;

import android.content.Context;

/** Stand-in for the one-key carrier login SDK's sign-in callback: a(reply) or b(error). */
public abstract class d_2 {
    public d_2(Context context) {
    }

    public abstract void a(g.a.a.b.a.g.b_2 response);

    public abstract void b(g.a.a.b.o.c.b_2 error);
}
