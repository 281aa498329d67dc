/*
 * Thread that runs one trim pass for its TransactionLimiter, so surplus transactions are removed
 * off the caller's thread.
 */
package com.xk72.charles.gui;

final class TransactionTrimmer extends Thread {
    private TransactionLimiter limiter;

    TransactionTrimmer(TransactionLimiter limiter) {
        this.limiter = limiter;
    }

    public void run() {
        limiter.trimTransactions();
    }
}
