// Stand-in for DanmakuFlameMaster 0.9.x master.flame.danmaku.danmaku.model.IDanmakus: a set of danmakus.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    Collection<BaseDanmaku> getCollection();
}
