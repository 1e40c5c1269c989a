/*
 * Builds analytics report records as fixed arrays of up to twenty values, indexed by the public
 * int constants, and turns one or many records into URL query strings. Records are recycled
 * through a static singly linked free list of at most 100 entries, guarded by sPoolSync: obtain
 * pops a record or allocates one, and recycle clears it and pushes it back. KEY_MAP turns each
 * index into the parameter name that the format methods write. Callers fill a record with
 * setValue, format it, and then call recycle.
 */
package com.tencent.wns.access;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * 上报分析
 */
public class Statistic {
    // -----------------------------------------------------
    static final String KEY_Frequency = "frequency";// 上报频率
    static final String KEY_DeviceInfo = "deviceinfo";// 设备相关信息

    static final String KEY_Device = "device";
    static final String KEY_SDKVersion = "sdkversion";
    // -----------------------------------------------------

    public static final int APN = 0;
    public static final int Timestamp = 1;
    public static final int AppId = 2;
    public static final int ReleaseVersion = 3; // 版本号
    public static final int Build = 4; // 版本号
    public static final int Qua = 5;
    public static final int DType = 6; // 设备类型
    public static final int ODetails = 7;
    public static final int Test = 8; // 测试标识
    public static final int ToUIN = 9;
    public static final int CommandId = 10;
    public static final int ResultCode_i = 11;
    public static final int TimeCost = 12;
    public static final int RequestSize = 13;
    public static final int ResponseSize = 14;
    public static final int ServerIP = 15;
    public static final int Port = 16;
    public static final int Detail = 17;
    public static final int Sequence = 18;
    public static final int RunMode = 19;
    /**
     * Sets the length of every values array and bounds the key scan in the multi-report format, so
     * each index constant must stay below it.
     */
    static final int KEY_COUNTS = 20;// 字段总数
    // -----------------------------------------------------

    // the max size of sPool
    private static final int MAX_POOL_SIZE = 100;

    /**
     * An index with no entry here gives null from getKeyName.
     */
    private static final SparseArray<String> KEY_MAP = new SparseArray<String>();
    static
    {
        KEY_MAP.put(APN, "apn");
        KEY_MAP.put(Timestamp, "stime");
        KEY_MAP.put(AppId, "appid");
        KEY_MAP.put(ReleaseVersion, "releaseversion");
        KEY_MAP.put(Build, "build");
        KEY_MAP.put(Qua, "qua");
        KEY_MAP.put(RunMode, "runmode");
        KEY_MAP.put(DType, "dtype");
        KEY_MAP.put(ODetails, "odetails");
        KEY_MAP.put(Test, "test");

        KEY_MAP.put(ToUIN, "touin");
        KEY_MAP.put(CommandId, "commandid");
        KEY_MAP.put(ResultCode_i, "resultcode");
        KEY_MAP.put(TimeCost, "tmcost");
        KEY_MAP.put(RequestSize, "reqsize");
        KEY_MAP.put(ResponseSize, "rspsize");
        KEY_MAP.put(ServerIP, "serverip");
        KEY_MAP.put(Port, "port");
        KEY_MAP.put(Detail, "detail");
        KEY_MAP.put(Sequence, "seq");
    }

    public static String getKeyName(int index)
    {
        return KEY_MAP.get(index);
    }

    // -----------------------------------------------------

    private static Statistic sPool;

    // synchronize sPool
    private static final Object sPoolSync = new Object();

    // -----------------------------------------------------

    // number of objects in the pool
    private static int sPoolSize = 0;

    // -----------------------------------------------------
    private Object[] values = new Object[KEY_COUNTS];

    // -----------------------------------------------------

    public static Statistic obtain()
    {
        // Popping happens under the lock so two threads cannot take the same pooled record; when
        // the pool is empty, a new record is allocated outside the lock.
        synchronized (sPoolSync)
        {
            if (sPool != null)
            {
                Statistic report = sPool;
                sPool = report.next;
                report.next = null;
                sPoolSize--;
                return report;
            }
        }
        return new Statistic();
    }

    // -----------------------------------------------------
    private Statistic()
    {
    }

    /**
     * A key outside 0..19 is silently ignored.
     */
    public void setValue(int key, Object val)
    {
        if (key >= 0 && key < values.length)
        {
            values[key] = val;
        }
    }

    /**
     * Returns the backing array itself, so writes through it change this record.
     */
    public Object[] getValues()
    {
        return values;
    }

    /**
     * Gives "" for a null value or an out-of-range key, which lets the batch format write empty
     * slots.
     */
    public String getValue(int key)
    {
        if (key >= 0 && key < values.length)
        {
            return utf8encode(values[key]);
        }
        return "";
    }

    // -----------------------------------------------------

    private Statistic next;

    // -----------------------------------------------------

    public static String utf8encode(Object value)
    {
        try
        {
            // URLEncoder form-encodes the text, so "a b" becomes "a+b".
            return value == null ? "" : URLEncoder.encode(value.toString(), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Falls back to the raw, unencoded string.
            return value.toString();
        }
    }

    private void clearForRecycle()
    {
        synchronized (this)
        {
            for (int i = 0; i < values.length; i++)
                values[i] = null;
        }
    }

    /**
     * Return a Statistic instance to the global pool. You MUST NOT touch the
     * Statistic after calling this function -- it has effectively been freed.
     */
    public void recycle()
    {
        // Values are cleared before the record is pooled, so the next obtain hands out an empty
        // record.
        clearForRecycle();

        synchronized (sPoolSync)
        {
            // When 100 records are already pooled, this one is not linked in and is left to the
            // garbage collector.
            if (sPoolSize < MAX_POOL_SIZE)
            {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    // -----------------------------------------------------
    public static String format(Statistic report)
    {
        return format(null, report);
    }

    public static String format(List<Statistic> reports)
    {
        return format(null, reports);
    }

    public static String format(StringBuilder sb, Statistic report)
    {
        if (sb == null)
            sb = new StringBuilder();

        Object[] values = report.getValues();
        // The loop stops at len - 1, so index 19, RunMode, is never written here, although the
        // multi-report format does include it.
        int len = values.length;
        // 忽略最后一个字段
        for (int i = 0; i < len - 1; i++)
        {
            Object value = values[i];
            if (value == null)
                continue;

            // Writes a '&' only when the builder already holds text. For example, AppId=7 and
            // Port=80 give "appid=7&port=80", and the result includes any text the caller put in
            // sb first.
            if (sb.length() > 0)
                sb.append('&');
            sb.append(getKeyName(i)).append('=');
            sb.append(utf8encode(value));

        }

        return sb.toString();
    }

    public static String format(StringBuilder sb, List<Statistic> reports)
    {
        int len = reports.size();
        // An empty list gives null, and a single report is delegated to the plain form with no key
        // header.
        if (len < 1)
            return null;

        if (len == 1)
            return format(sb, reports.get(0));

        if (sb == null)
            sb = new StringBuilder();

        // Collects, in ascending index order, each field that is set in at least one report.
        LinkedList<Integer> list = new LinkedList<Integer>();
        for (int i = 0; i < KEY_COUNTS; i++)
        {
            for (int j = 0; j < len; j++)
            {
                Statistic report = reports.get(j);
                if (report.getValues()[i] != null)
                {
                    list.add(i);
                    break;
                }
            }
        }

        int countk = list.size();
        // Returns null when no report has any field set.
        if (countk < 1)
            return null;

        Integer[] keys = new Integer[countk];
        list.toArray(keys);

        if (sb.length() > 0)
            sb.append('&');
        sb.append("key=");

        for (int i = 0; i < countk - 1; i++)
        {
            sb.append(getKeyName(keys[i]));
            sb.append(',');
        }
        sb.append(getKeyName(keys[countk - 1]));

        // For example, report 1 with AppId=7 and report 2 with AppId=8 and Port=80 give
        // "key=appid,port&1_1=7&2_1=8&1_2=&2_2=80&count=2". The number before '_' is the report's
        // 1-based position, and the number after is the key's 1-based position in the header.
        for (int i = 0; i < countk; i++)
        {
            int k = keys[i];// value index
            int l = i + 1;// key index
            for (int j = 0; j < len; j++)
            {
                sb.append('&').append(j + 1).append('_').append(l).append('=');
                sb.append(reports.get(j).getValue(k));
            }
        }
        // The count lets the receiver know how many report slots follow each key.
        sb.append("&count=").append(len);
        return sb.toString();
    }
}
