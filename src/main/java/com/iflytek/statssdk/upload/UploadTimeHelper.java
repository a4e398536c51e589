/*
 * Computes upload timing: a six-hour period plus up to two random hours, a push-back when the
 * clock falls near the hour or half hour inside rush hours, and the wait before the next check.
 * The two synchronized methods share one static Calendar and set it to the given time before each
 * use. isNearHalfHour reads that Calendar and is only called while the class lock is held. Rush
 * hours come from inclusive hour ranges filled in by the static block.
 */
package com.iflytek.statssdk.upload;

import android.util.Pair;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日志上传时间的计算帮助类
 */
public final class UploadTimeHelper
{
    /** 旧版日志上传周期(6小时) */
    private static final long OLD_DEFAULT_UPLOAD_PERIOD = 6 * 60 * 60 * 1000;

    private static Calendar calendar;

    /**
     * These are inclusive HOUR_OF_DAY ranges. Since that field runs 0 to 23, (23, 24) matches only
     * 23, giving rush hours 23, 0, 6 to 8, 11 to 12 and 18 to 19.
     */
    private static List<Pair<Integer, Integer>> rushWindows = new ArrayList<>();

    static
    {
        // 高峰时段(小时区间，含两端)
        rushWindows.add(new Pair<>(23, 24));
        rushWindows.add(new Pair<>(0, 0));
        rushWindows.add(new Pair<>(6, 8));
        rushWindows.add(new Pair<>(11, 12));
        rushWindows.add(new Pair<>(18, 19));
    }

    /**
     * 返回日志上传的随机延迟(旧版默认上传周期 {@value #OLD_DEFAULT_UPLOAD_PERIOD}，再随机增加0-2小时)
     *
     * @return 延迟毫秒值
     */
    public static long getRandomDelay()
    {
        // Math.random is in [0, 1), so the delay falls between 21,600,000 ms and just under
        // 28,800,000 ms.
        long delay = OLD_DEFAULT_UPLOAD_PERIOD + (long) (2 * (Math.random() * 3600000));
        return delay;
    }

    /**
     * 获取高峰时间的错峰延迟值，不需要错峰时返回0
     *
     * @param currentTimeMillis 当前时间 毫秒数
     * @return 延迟值
     */
    public static synchronized long getRushTimeFixDelay(long currentTimeMillis)
    {
        if (calendar == null)
        {
            calendar = Calendar.getInstance(Locale.CHINA);
        }
        calendar.setTimeInMillis(currentTimeMillis);
        long nextOpportunity = 0;
        if (isNearHalfHour(calendar, true))
        {
            // 高峰时间，推迟到下一次机会

            int minutes = calendar.get(Calendar.MINUTE);

            int rest = 1;
            // Only minutes 0 to 5, 25 to 35 and 55 to 59 reach here. rest moves back to the hour,
            // to the half hour (possibly backwards), or forward to the next hour. At 07:58 rest is
            // 2 and the delay is 7 to 27 minutes; at 07:05 rest is -5 and the delay is 0 to 20
            // minutes, the smallest possible.
            if (minutes <= 5)
            {
                rest = -minutes;
            } else if (minutes >= 25 && minutes <= 35)
            {
                rest = 30 - minutes;
            } else
            {
                rest = 60 - minutes;
            }

            // 对齐到最近的整点或半点，再随机延后5-25分钟
            long opportunity = currentTimeMillis
                + rest * 1000 * 60 + (long) ((5 + Math.random() * 20) * 60 * 1000);

            nextOpportunity = opportunity - currentTimeMillis;
            if (DebugLog.isDebugEnabled())
            {
                DebugLog.info("UploadTimeHelper", "getRushTimeFixDelay | rush time, fix to: "
                    + DateUtils.formatMillis("yyyy-MM-dd HH:mm:ss", opportunity));
            }
        }

        // The result is 0 outside rush hours, away from the hour and half hour, or on the random
        // refusal.
        return nextOpportunity;
    }

    /**
     * 获取下次触发检查上传开关的等待间隔
     *
     * @param currentTimeMillis 毫秒数
     * @return 间隔
     */
    public static synchronized long getNextIntervalDelay(long currentTimeMillis)
    {
        if (calendar == null)
        {
            calendar = Calendar.getInstance(Locale.CHINA);
        }
        calendar.setTimeInMillis(currentTimeMillis);

        long time = 0;
        // Near the hour or half hour, the next check is 60 to 120 seconds away, which spreads the
        // checks out; otherwise it is exactly 60 seconds.
        if (isNearHalfHour(calendar, false))
        {
            // 1-2分钟后再计算一次
            time = 60 * 1000 + (long) (Math.random() * 60 * 1000);
        } else
        {
            // 1分钟后再计算一次
            time = 60 * 1000;
        }
        return time;
    }

    /**
     * 判定是否过期
     *
     * @param time       被判定的时间 毫秒数
     * @param validRange 有效范围 毫秒数
     * @return 是否过期
     */
    public static boolean isExpired(long time, long validRange)
    {
        // Times in the future also count as expired once they are more than validRange away.
        return Math.abs(System.currentTimeMillis() - time) > validRange;
    }

    /**
     * 判定当前时间是否落在整点或半点附近(rushCheck时还需处于高峰时段)，并有10%的概率返回false
     *
     * @param calendar  当前时间日历对象
     * @param rushCheck 是否检查高峰时段
     * @return 判定结果
     */
    private static boolean isNearHalfHour(Calendar calendar, boolean rushCheck)
    {
        if (rushCheck)
        {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            boolean isRushTime = false;
            for (Pair<Integer, Integer> region : rushWindows)
            {
                if (hour >= region.first && hour <= region.second)
                {
                    isRushTime = true;
                    break;
                }
            }
            // 不在高峰时段
            if (!isRushTime)
            {
                return false;
            }
        }

        int minutes = calendar.get(Calendar.MINUTE);
        // Minutes 0 to 5, 25 to 35 and 55 to 59 count as near; minutes 55 to 59 belong to the
        // coming hour.
        boolean awayFromHalfHour = (minutes > 5 && minutes < 25)
                               || (minutes > 35 && minutes < 55);
        if (awayFromHalfHour)
        {
            // 不在整点或半点附近
            return false;
        }

        // Even inside a window, about one call in ten returns false, so the rush delay and the
        // jittered interval are skipped at random.
        boolean randomRefusal = Math.random() < 0.1;
        if (randomRefusal)
        {
            // 10%的概率返回false
            return false;
        }

        return true;
    }
}
