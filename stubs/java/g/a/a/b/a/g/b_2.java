package g.a.a.b.a.g;

/** Stand-in for the one-key carrier login SDK's sign-in reply: the phone it signed in. */
public class b_2 {
    public final String a;

    public b_2(String mobile) {
        this.a = mobile;
    }
}
