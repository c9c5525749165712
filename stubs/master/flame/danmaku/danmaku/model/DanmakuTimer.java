// Stand-in for DanmakuFlameMaster 0.9.x master.flame.danmaku.danmaku.model.DanmakuTimer: the danmaku clock.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long delta = curr - currMillisecond;
        currMillisecond = curr;
        return delta;
    }
}
