/*
 * Holds a per-thread flag, true by default, that tells whether the current thread should broadcast
 * through transfer; one shared instance is reached through getInstance.
 */
package com.ralvalor.atp.uis.transfer;

/**
 * 广播的ThreadLocal 存放当前线程的广播开关
 */
public class TransferThreadLocal {

        /**
        * 控制当前线程是否进行transfer广播，默认为true
        */
        public static final ThreadLocal<Boolean> isTransfer = new ThreadLocal<Boolean>() {
            @Override
            protected Boolean initialValue() {
                // Each thread sees true until it sets the flag itself.
                return true;
            }
        };

        public Boolean getIsTransfer() {
            return isTransfer.get();
        }

        public void setIsTransfer(boolean isTransfer) {
            this.isTransfer.set(isTransfer);
        }

        /**
         * 移除当前相关的ThreadLocal
         */
        public void remove(){
            // After remove, the next get returns true again through initialValue; otherwise a
            // pooled thread keeps its last value.
            this.isTransfer.remove();
        }

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        public static TransferThreadLocal instance = new TransferThreadLocal();
    }

    public static TransferThreadLocal getInstance() {
        return SingletonHolder.instance;
    }
}
