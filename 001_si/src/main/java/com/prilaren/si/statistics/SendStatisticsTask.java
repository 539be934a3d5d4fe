/*
 * When run, asks the Statistics instance to send whatever counts are pending; the test also calls
 * run directly.
 */
package com.prilaren.si.statistics;

import java.util.TimerTask;

/**
 * The timed send that Statistics.addCall schedules.
 */
class SendStatisticsTask extends TimerTask {

    @Override
    public void run() {
        Statistics.getInstance().sendStatistics();
    }
}
