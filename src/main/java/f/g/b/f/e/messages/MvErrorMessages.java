/*
 * Holds every publish code plus four MV codes, -4001 to -4004, added after the superclass fills
 * its table.
 */
package f.g.b.f.e.messages;

public class MvErrorMessages extends PublishErrorMessages {
    public MvErrorMessages() {
        messages.put(-4001,"已有视频在合成");
        messages.put(-4002,"无网络链接");
        messages.put(-4003,"当前机型不支持MV功能");
        messages.put(-4004,"没有MV资源包");
    }
}
