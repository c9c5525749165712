// Stand-in for DanmakuFlameMaster 0.9.x master.flame.danmaku.danmaku.parser.DanmakuFactory: makes danmakus by type.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /** A new danmaku of the given type; only BaseDanmaku.TYPE_SCROLL_RL is drawn, other types give null. */
    public BaseDanmaku createDanmaku(int type) {
        return type == BaseDanmaku.TYPE_SCROLL_RL ? new BaseDanmaku(type) : null;
    }
}
