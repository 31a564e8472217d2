package g.a.a.b.o.c;

/** Stand-in for the one-key carrier login SDK's error: a code and a message. */
public class b_2 {
    public final String a;
    public final String b;

    public b_2(String code, String msg) {
        this.a = code;
        this.b = msg;
    }
}
