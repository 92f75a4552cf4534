/*
 * Listener interface with one call for when playback starts and another that carries an int state
 * value.
 */
package SolbeMex.Opengles;

    public interface ISimplePlayer {
        // 播放开始回调
        void onPlayStart();

        void onReceiveState(int ts);
    }
