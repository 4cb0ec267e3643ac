/*
 * Measures elapsed time in milliseconds with three states: uninitialized, running and paused.
 * startTime and stopTime are adjusted so that elapsed time is always their difference, or now
 * minus startTime while running. A paused watch restored with set() continues correctly after
 * resume().
 */
package com.velrizo.timeglass.sudoku.utils;

public class StopWatch {
    private long startTime = 0;
    private long stopTime = 0;
    /**
     * Starts as UNINITIALIZED, which getTime reports as 0.
     */
    private State state;

    public StopWatch() {
        this.state = State.UNINITIALIZED;
    }

    /**
     * Sets stopwatch and run paused
     */
    public void set(long storedTime) {
        // Back-dates the start so the paused elapsed time equals storedTime; storing 90000 makes
        // getTime return 90000 until resume.
        this.startTime = System.currentTimeMillis() - storedTime;
        this.stopTime = System.currentTimeMillis();
        this.state = State.PAUSED;
    }

    /**
     * Start stop watch
     */
    public void start() {
        // Restarts from zero, discarding any earlier elapsed time.
        this.startTime = System.currentTimeMillis();
        this.stopTime = 0;
        this.state = State.RUNNING;
    }

    /**
     * Only if state is running, set paused
     */
    public void pause() {
        // Pausing twice keeps the first stop time, so the measured time does not grow.
        if (this.state == State.RUNNING) {
            this.stopTime = System.currentTimeMillis();
            this.state = State.PAUSED;
        }
    }

    /**
     * State UNINITIALIZED then start, else unpause
     */
    public void resume() {
        if (this.state == State.UNINITIALIZED) {
            // start() leaves the state RUNNING, so the PAUSED branch below is skipped on that same
            // call.
            start();
        }
        if (this.state == State.PAUSED) {
            // Moves the start forward by the paused length. Paused at 10 s elapsed and resumed 5 s
            // later, startTime grows by 5000, so elapsed continues from 10 s.
            this.startTime += (System.currentTimeMillis() - this.stopTime);
            this.stopTime = 0;
            this.state = State.RUNNING;
        }
    }

    /**
     * Elapsed time
     */
    public long getTime() {
        if (this.state == State.PAUSED) {
            return this.stopTime - this.startTime;
        } else if (this.state == State.RUNNING) {
            return System.currentTimeMillis() - this.startTime;
        } else {
            return 0;
        }
    }

    public String getTimeString() {
        return TimeUtils.formatToMinutesSeconds(getTime());
    }

    /**
     * The enum is private, so callers can only drive it through start, pause, resume and set.
     */
    private enum State {
        UNINITIALIZED, RUNNING, PAUSED;
    }
}
