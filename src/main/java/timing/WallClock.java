/*
 * Supplies the real system time through TimeSource, from one lazily created instance that is
 * reachable only through getInstance.
 */
package timing;

public class WallClock implements TimeSource {

    private static WallClock instance;

    public static WallClock getInstance() {
        if(instance==null) {
            instance = new WallClock();
        }

        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private WallClock(){
    }
}
