/*
 * Records nested user-action sessions as one comma-separated text log and sends it through
 * LogReporter as event "99" when the outermost session ends. start pushes an event name on a stack
 * and opens a new log when idle. end pops the stack, and record appends entries timed in
 * milliseconds relative to the start. All three are synchronized on the shared instance and
 * swallow any exception.
 */
package com.telvovex.sdk.logging;

import com.telvovex.sdk.core.ContextRegistry;

import java.util.Stack;

public class SessionTracker {
    /**
     * Once 1000 events have been recorded, end no longer reports and only resets the session.
     */
    private static int MAX_EVENTS = 1000;

    private static SessionTracker instance = new SessionTracker();
    StringBuilder log = new StringBuilder();
    private boolean idle = true;
    LogReporter reporter = null;
    private int eventCount = 0;
    private long startTime = 0;
    private Stack<String> stack = new Stack<String>();

    public static synchronized SessionTracker getInstance() {
        return instance;
    }


    /**
     * 重置
     */
    private synchronized void reset() {
        stack.clear();
        log = new StringBuilder();
        idle = true;
    }

    public synchronized void start(String event) {
        // 异常保护。

        try {
            if (reporter == null) {
                reporter = LogReporter.getInstance(ContextRegistry.getContext());
            }
            // Only the first start after idle opens a log, headed by the absolute start time, e.g.
            // "12345:session_start,".
            if (idle) {
                log = new StringBuilder();
                idle = false;
                eventCount = 0;
                // 清空一下栈
                stack.clear();
                startTime = System.currentTimeMillis();
                // 会话开始时间记录为毫秒时间戳
                log.append(startTime).append(":").append("session_start").append(",");
            }
            // A nested start adds a marker with the new depth; a second start records
            // "session_start_sub2" before its own event.
            if (!stack.isEmpty()) {
                record("session_start_sub" + (stack.size() + 1));
            }
            stack.add(event);
            record(event);
        } catch (Exception e) {
        }
    }

    public synchronized void end(String event) {
        // 异常保护。

        try {
            if (idle) {
                return;
            }

            if (eventCount < MAX_EVENTS) {
                if (log == null || log.length() == 0) {
                    return;
                }
                record(event);

                // 崩溃或未初始化退出时直接上报当前记录
                if (event.equals("exit_crash") || event.equals("exit_not_init")) {
                    // Crash and not-initialized exits report the log as it stands, skip the stack
                    // pop, then fall through to reset.
                    reporter.logEvent("99", "userAction=" + log.toString());
                } else {
                    stack.pop();
                    // An inner session has ended, so its depth is recorded and the session stays
                    // open. Only when the stack empties is an absolute "endTime:session_end"
                    // appended and the log reported.
                    if (!stack.isEmpty()) {
                        record("session_end_sub" + (stack.size() + 1));
                        return;
                    } else {
                        long endTime = System.currentTimeMillis();
                        log.append(endTime).append(":").append("session_end");
                        reporter.logEvent("99", "userAction=" + log.toString());
                    }
                }
            }
            // Reached after a report or when the event limit was hit, and returns the tracker to
            // idle.
            reset();
        } catch (Exception e) {

        }
    }

    public synchronized void record(String event) {
        // 异常保护。

        try {
            if (event == null || event.equals("")) {
                return;
            }

            if (idle == true) {
                return;
            }

            // 记录相对会话开始的毫秒数
            long time = System.currentTimeMillis() - startTime;
            // Entries use time relative to startTime; an event 250 ms after start appends
            // "250:click,".
            log.append(time).append(':').append(event).append(",");

            eventCount++;
        } catch (Exception e) {
        }
    }

}
