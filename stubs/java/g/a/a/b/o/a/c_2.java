package g.a.a.b.o.a;

/** Stand-in for the one-key carrier login SDK's service: phone info, one-key sign-in, cancel. */
public interface c_2 {
    void a(g.a.a.b.o.c.a_2 callback);

    void b(g.a.a.b.o.d_2 callback);

    void cancel();
}
