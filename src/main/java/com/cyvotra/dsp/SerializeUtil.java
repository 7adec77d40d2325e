/*
 * Builds and parses byte frames for a device protocol: four fixed head bytes, an 8-byte base
 * segment (product id, address, function id), a 4-byte count of 4-byte data words, the data words,
 * then a 4-byte checksum. Each public Seri* method clones the device's BaseMode, stamps the
 * requested FunId, fills the data segment from the small private encoders, and appends length and
 * checksum from GetLenArr and calculateCRC. Each Anal* method reads fixed offsets from a received
 * frame: 16 for the first data word, or 24 when a preset and module word come first. Multi-byte
 * fields are written least-significant byte first.
 */
package com.cyvotra.dsp;

import com.cyvotra.ble.DataOpt;
import com.cyvotra.mode.BaseMode;
import com.cyvotra.mode.ChMode;
import com.cyvotra.mode.Gain;
import com.cyvotra.mode.Preset;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Head is copied to the front of every outgoing frame; with the 8-byte base segment after it, the
 * length field always lands at bytes 12-15 and data at byte 16, which is where every parser
 * starts.
 */
public class SerializeUtil {
    /**
     * 头
     */
    private static Byte[] Head = new Byte[]{(byte)0x1a, (byte)0x1a, 0x5a, 0x5a};

    /**
     * 将 Preset 对象转换为 ArrayList用于序列化
     * @param ps
     * @return
     */
    private static ArrayList<Byte> SeriPreset(Preset ps){
        // Copies the four preset bytes in field order with no reordering, always giving exactly
        // one 4-byte data word.
        ArrayList<Byte> list = new ArrayList<>();
        list.add(ps.Index);
        list.add(ps.Unuse1);
        list.add(ps.Unuse2);
        list.add(ps.Unuse3);
        return list;
    }

    /**
     * 将 Module 对象转换为 ArrayList用于序列化
     * @param md
     * @return
     */
    private static ArrayList<Byte> SeriModule(com.cyvotra.mode.Module md){
        ArrayList<Byte> list = new ArrayList<>();
        // ByteBuffer writes big-endian, so buf[0] is the high byte; adding buf[1] first gives low
        // byte first, e.g. Index 0x0102 becomes 02 01, followed by the two spare bytes for one
        // 4-byte word.
        ByteBuffer idbuf = ByteBuffer.allocate(2);
        idbuf.putShort(md.Index);
        byte[] buf = idbuf.array(); //高字节在数组低位时，低字节在数组高位
        list.add(buf[1]);
        list.add(buf[0]);

        list.add(md.Unuse1);
        list.add(md.Unuse2);
        return list;
    }

    /**
     * 将 BaseMode 对象转换为 ArrayList用于序列化
     * @param db
     * @return
     */
    private static ArrayList<Byte> SeriBaseMode(BaseMode db){
        ArrayList<Byte> list = new ArrayList<>();
        // Produces the 8-byte base segment by reversing each big-endian buffer, e.g. ProId 1
        // becomes 01 00 00 00, then Addr and FunId as two bytes each, low byte first.
        ByteBuffer idbuf = ByteBuffer.allocate(4);
        idbuf.putInt(db.ProId);
        byte[] buf = idbuf.array();
        for(int i = buf.length - 1; i >= 0; i--){
            list.add(buf[i]);
        }

        ByteBuffer adbuf = ByteBuffer.allocate(2);
        adbuf.putShort(db.Addr);
        buf = adbuf.array();
        for(int i = buf.length - 1; i >= 0; i--){
            list.add(buf[i]);
        }

        ByteBuffer fudbuf = ByteBuffer.allocate(2);
        fudbuf.putShort(db.FunId);
        buf = fudbuf.array();
        for(int i = buf.length - 1; i >= 0; i--){
            list.add(buf[i]);
        }
        return list;
    }

    /**
     * 将 Gain 对象转换为 ArrayList用于序列化
     * @param gain
     * @return
     */
    private static ArrayList<Byte> SeriGain(Gain gain){
        ArrayList<Byte> list = new ArrayList<>();
        // The float is stored as its IEEE 754 bits, low byte first, so Value 1.0f (bits
        // 0x3F800000) becomes 00 00 80 3F; with the four status bytes this is always 8 bytes, two
        // data words.
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putFloat(gain.Value);
        byte[] buf = bbuf.array();
        for(int i = buf.length - 1; i >= 0; i--){
            list.add(buf[i]);
        }
        list.add(gain.Mute);
        list.add(gain.Phase);
        list.add(gain.Unuse1);
        list.add(gain.Unuse2);
        return list;
    }

    /**
     * 将 ProGain 对象转换为 字节数组用于序列化
     * @param gain
     * @return
     */
    public static byte[] SeriGain(DevMess dm, ProGain gain, short funId){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //数据段
        ArrayList<Byte> datalist = new ArrayList<>();
        // Data order is preset (4 bytes), module (4), gain (8), 16 bytes in all, so the gain value
        // sits at frame offset 16 + 8 = 24, which is where AnalGain reads it.
        ArrayList<Byte> ps = SeriPreset(gain.Preset);
        datalist.addAll(ps);
        ArrayList<Byte> md = SeriModule(gain.Module);
        datalist.addAll(md);
        ArrayList<Byte> gn = SeriGain(gain.Gain);
        datalist.addAll(gn);

        //字节长度段
        int len = datalist.size() / 4;
        list.addAll(GetLenArr(len));

        //加入数据段
        list.addAll(datalist);

        //计算校验和
        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        //添加校验和
        list.addAll(crclist);

        return ListTobyteArray(list);
    }

    /**
     * 从原始数据中恢复 增益
     * @param data
     * @param gain
     */
    public static void AnalGain(byte[] data, ProGain gain){
        // Offset 24 skips head (4), base (8), length (4) and the preset and module words (8); the
        // float occupies 24-27.
        int offset = 24;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(data, offset, barr, 0, 4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);
        bbuf.put(barr1);
        bbuf.position(0);
        gain.Gain.Value = bbuf.getFloat();

        // The four single bytes follow the float at 28, 29, 30 and 31; the frame must hold at
        // least 32 bytes or the array access throws.
        gain.Gain.Mute = data[offset += 4];
        gain.Gain.Phase = data[++offset];
        gain.Gain.Unuse1 = data[++offset];
        gain.Gain.Unuse2 = data[offset + 1];
    }

    /**
     * 将 ChMode 对象转换为 ArrayList用于序列化
     * @param mode
     * @return
     */
    private static ArrayList<Byte> SeriChMode(ChMode mode){
        // Four single bytes in field order, one data word; AnalChMode reads them back from 24-27
        // in the same order.
        ArrayList<Byte> list = new ArrayList<>();
        list.add(mode.Chn);
        list.add(mode.Site);
        list.add(mode.Side);
        list.add(mode.Speaker);
        return list;
    }

    /**
     * 将 ProChMode 对象转换为字节数组，用于序列化
     * @param dm
     * @param mode
     * @param funId
     * @return
     */
    public static byte[] SeriChMode(DevMess dm, ProChMode mode, short funId){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //数据段
        ArrayList<Byte> datalist = new ArrayList<>();
        // Preset, module and channel-mode words give 12 bytes, so the length field is 3 and the
        // channel bytes start at frame offset 24.
        ArrayList<Byte> ps = SeriPreset(mode.Preset);
        datalist.addAll(ps);
        ArrayList<Byte> md = SeriModule(mode.Module);
        datalist.addAll(md);
        ArrayList<Byte> gn = SeriChMode(mode.ChMode);
        datalist.addAll(gn);

        //字节长度段
        int len = datalist.size() / 4;
        list.addAll(GetLenArr(len));

        //加入数据段
        list.addAll(datalist);

        //计算校验和
        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        //添加校验和
        list.addAll(crclist);

        return ListTobyteArray(list);
    }

    /**
     * 序列化 获取预设 命令
     * @param dm
     * @param funId
     * @return
     */
    public static byte[] SeriGetPreset(DevMess dm, short funId){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //填充字节
        list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));
        //校验和
        list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));

        // The two zero words act as a zero length field and its checksum: calculateCRC with size 0
        // returns ~0 + 1 = 0, so a frame with no data is 20 bytes.
        return ListTobyteArray(list);
    }

    /**
     * 序列化 设置预设 命令
     * @param dm
     * @param pIndex
     * @param funId
     * @return
     */
    public static byte[] SeriCallPreset(DevMess dm, int pIndex, short funId){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        // pIndex becomes one data word, low byte first, e.g. pIndex 2 gives 02 00 00 00, length 1,
        // and checksum -(1 + 2) = -3, written FD FF FF FF.
        ByteBuffer Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(pIndex);
        byte[] bindex = Indexbuf.array();
        ArrayList<Byte> datalist = new ArrayList<>();

        for(int i = bindex.length - 1; i >= 0; i--){
            datalist.add(bindex[i]);
        }

        //字节长度段
        int len = datalist.size() / 4;
        ArrayList<Byte> lenarr = GetLenArr(len);
        list.addAll(lenarr);

        //添加数据段
        list.addAll(datalist);

        //计算校验和
        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        //添加校验和
        list.addAll(crclist);

        return ListTobyteArray(list);
    }

    /**
     * 序列化 输入配置 命令
     * @param dm
     * @param funId
     * @param incfg
     * @return
     */
    public static byte[] SeriInputConfig(DevMess dm, short funId, ProInputConfig incfg){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        // Unlike the gain and channel frames, no preset or module word comes first: Index fills
        // bytes 16-19 and Mode fills 20-23, matching the offsets AnalInputConfig reads.
        ByteBuffer Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(incfg.Index);
        byte[] bindex = Indexbuf.array();
        ArrayList<Byte> datalist = new ArrayList<>();

        for(int i = bindex.length - 1; i >= 0; i--){
            datalist.add(bindex[i]);
        }

        Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(incfg.Mode);
        bindex = Indexbuf.array();

        for(int i = bindex.length - 1; i >= 0; i--){
            datalist.add(bindex[i]);
        }

        //字节长度段
        int len = datalist.size() / 4;
        ArrayList<Byte> lenarr = GetLenArr(len);
        list.addAll(lenarr);

        //添加数据段
        list.addAll(datalist);

        //计算校验和
        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        //添加校验和
        list.addAll(crclist);

        return ListTobyteArray(list);
    }

    /**
     * 序列化 在线测试 命令
     * @param dm
     * @param funId
     * @return
     */
    public static byte[] SeriOnlineTest(DevMess dm, short funId){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //填充字节
        list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));
        //校验和
        list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));

        // Same 20-byte layout as SeriGetPreset; only the function id differs between the two.
        return ListTobyteArray(list);
    }

    /**
     * 序列化 预设名字 命令
     * @param dm
     * @param funId
     * @param pIndex
     * @return
     */
    public static byte[] SeriPresetName(DevMess dm, short funId, int pIndex){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        // The name buffer is 32 zero bytes, so the request carries the index plus an empty name:
        // 36 bytes, length 9.
        ProPresetSave preset = new ProPresetSave();
        preset.Index = pIndex;
        preset.bufName = new byte[32];

        ByteBuffer Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(preset.Index);
        byte[] bindex = Indexbuf.array();
        ArrayList<Byte> datalist = new ArrayList<>();

        for(int i = bindex.length - 1; i >= 0; i--){
            datalist.add(bindex[i]);
        }

        for(int i = 0; i < preset.bufName.length; i++){
            datalist.add(preset.bufName[i]);
        }

        //字节长度段
        int len = datalist.size() / 4;
        ArrayList<Byte> lenarr = GetLenArr(len);
        list.addAll(lenarr);

        //添加数据段
        list.addAll(datalist);

        //计算校验和
        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        //添加校验和
        list.addAll(crclist);

        return ListTobyteArray(list);
    }

    /**
     * 将 devinf 结构体回收到 ProDevInf 对象中
     * @param recdata
     * @param devinf
     */
    public static void AnalDevInfo(byte[] recdata, ProDevInf devinf){
        // Field map read below: ProId 16-19, Address 20-21, Unused 22-23, firmware bytes 24-26,
        // year 28-29, month 30, day 31, serial words 32-39 and MCU words 40-51, so recdata must
        // hold at least 52 bytes.
        int offset = 16;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        devinf.ProId = bbuf.getInt();//产品id

        ByteBuffer idbuf = ByteBuffer.allocate(2);
        byte[] bId = new byte[2];
        System.arraycopy(recdata,offset += 4,bId,0,2);
        bId = DataOpt.dataValueRollback(bId);
        idbuf.put(bId);
        idbuf.position(0);
        devinf.Address = idbuf.getShort();//设备地址

        System.arraycopy(recdata,offset += 2,bId,0,2);
        bId = DataOpt.dataValueRollback(bId);
        idbuf = ByteBuffer.allocate(2);
        idbuf.put(bId);
        idbuf.position(0);
        devinf.Unused = idbuf.getShort();//未用字节

        // Java bytes are signed, so Byte.toString prints values above 127 as negatives; a byte
        // holding 0xC8 appears as "-56" in Firmware.
        Byte v1 = recdata[offset += 2];
        Byte v2 = recdata[++offset];
        Byte v3 = recdata[++offset];
        devinf.Firmware = v1.toString() + "."
                        + v2.toString() + "."
                        + v3.toString();//产品固件版本

        // offset moves from 26 to 28, so byte 27 is skipped and the two year bytes are read from
        // 28-29.
        System.arraycopy(recdata,offset += 2,bId,0,2);
        bId = DataOpt.dataValueRollback(bId);
        ByteBuffer idbuf1 = ByteBuffer.allocate(2);
        idbuf1.put(bId);
        idbuf1.position(0);
        Short year = idbuf1.getShort();//年，高字节在底位，低字节在高位

        Byte month = recdata[offset += 2];

        Byte day = recdata[offset + 1];

        // Month and day are joined without zero padding; if parsing throws ParseException, the
        // trace is printed and FirDate keeps whatever value it had before.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = year.toString() + "-"
                    + month.toString() + "-"
                    + day.toString();
        try{
            devinf.FirDate = format.parse(date);//固件建立时间
        }
        catch (ParseException e){
            e.printStackTrace();
        }

        //产生设备序列号:由 两个 unsigned int 合成
        System.arraycopy(recdata ,offset += 2, barr, 0, 4);
        // The serial number comes from two 4-byte words at 32 and 36, each passed through
        // DataOpt.dataValueRollback and then read with ByteBuffer's big-endian getInt.
        byte[] barr1 = DataOpt.dataValueRollback(barr);
        ByteBuffer bbuf1 = ByteBuffer.allocate(4);
        bbuf1.put(barr1);
        bbuf1.position(0);
        int sn1 = bbuf1.getInt();

        System.arraycopy(recdata ,offset += 4, barr1, 0, 4);
        barr1 = DataOpt.dataValueRollback(barr1);
        ByteBuffer bbuf2 = ByteBuffer.allocate(4);
        bbuf2.put(barr1);
        bbuf2.position(0);
        int sn2 = bbuf2.getInt();

        // The two signed decimal strings are joined with no separator, e.g. sn1 = 12 and sn2 = 345
        // give "12345"; a word at or above 2^31 contributes a leading minus sign.
        devinf.DevSN = String.valueOf(sn1) + String.valueOf(sn2);

        //产生MCUID:由三个四字节无符号整数合成
        System.arraycopy(recdata, offset += 4, barr1, 0, 4);
        // The MCU id is read the same way from three words at 40, 44 and 48 and joined as three
        // decimal strings.
        barr1 = DataOpt.dataValueRollback(barr1);
        ByteBuffer bbuf3 = ByteBuffer.allocate(4);
        bbuf3.put(barr1);
        bbuf3.position(0);
        int id1 = bbuf3.getInt();

        System.arraycopy(recdata, offset += 4, barr1, 0, 4);
        barr1 = DataOpt.dataValueRollback(barr1);
        ByteBuffer bbuf4 = ByteBuffer.allocate(4);
        bbuf4.put(barr1);
        bbuf4.position(0);
        int id2 = bbuf4.getInt();

        System.arraycopy(recdata, offset + 4, barr1, 0, 4);
        barr1 = DataOpt.dataValueRollback(barr1);
        ByteBuffer bbuf5 = ByteBuffer.allocate(4);
        bbuf5.put(barr1);
        bbuf5.position(0);
        int id3 = bbuf5.getInt();
        devinf.McuId = String.valueOf(id1) + String.valueOf(id2) + String.valueOf(id3);
    }

    /**
     * 判断位
     * @param flagbit
     * @param dm
     */
    public static void JudgeBits(int flagbit, DevMess dm){
        // Stores bit i of flagbit in PresetFlag[i], e.g. flagbit 5 (binary 101) gives 1, 0, 1,
        // then zeros; the array length decides how many bits are read.
        int j = 1;
        for(int i = 0; i < dm.PresetFlag.length; i++){
            int bit = flagbit >> i;
            int value = bit & j;
            dm.PresetFlag[i] = (byte) value;
        }
    }

    /**
     * 将 预设标记 合并到DevMess类中
     * @param recdata
     * @param dm
     */
    public static void AnalPresetFlag(byte[] recdata, DevMess dm){

        // The boot preset is the first data word at 16-19; the preset flag word follows at 20-23
        // and is expanded bit by bit through JudgeBits.
        int offset = 16;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        dm.setBootPreset(bbuf.getInt());//获得启动预设

        //将32位整数的每一位分别取出匹配给 PresetFlag 数组的每一个元素
        barr = new byte[4];
        System.arraycopy(recdata ,offset += 4, barr, 0, 4);
        ByteBuffer bbuf1 = ByteBuffer.allocate(4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);
        bbuf1.put(barr1);
        bbuf1.position(0);
        int flag = bbuf1.getInt();//获得预设标志信息
        JudgeBits(flag, dm);
    }

    /**
     * 将 预设Name 结构体恢复到序列化对象中去
     * @param recdata
     * @param preset
     */
    public static void AnalPresetName(byte[] recdata, ProPresetSave preset){
        // The index comes from 16-19; the 32 name bytes at 20-51 are copied raw with no character
        // decoding, and a new array replaces bufName.
        int offset = 16;
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);
        bbuf.put(barr1);
        bbuf.position(0);
        preset.Index = bbuf.getInt();//获得预设序号

        barr1 = new byte[32];
        System.arraycopy(recdata, offset + 4, barr1, 0, 32);
        preset.bufName = barr1;
    }

    /**
     * 将 输入配置 结构体恢复到序列化对象中去
     * @param recdata
     * @param incfg
     */
    public static void AnalInputConfig(byte[] recdata, ProInputConfig incfg){
        // Index and Mode sit at 16 and 20 with no preset or module prefix, mirroring
        // SeriInputConfig.
        int offset = 16;
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        incfg.Index = bbuf.getInt();//获得序号

        System.arraycopy(recdata ,offset + 4, barr, 0, 4);
        ByteBuffer bbuf1 = ByteBuffer.allocate(4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);
        bbuf1.put(barr1);
        bbuf1.position(0);
        incfg.Mode = bbuf1.getInt();//获得输入模式
    }

    /**
     * 接收到ACK，解析出 Err 的值
     * @param recdata
     * @param ack
     */
    public static void AnalAck(byte[] recdata, ProAck ack){
        // An acknowledgement carries only the Err word, read from the first data position at
        // 16-19.
        int offset = 16;
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        bbuf.put(DataOpt.dataValueRollback(barr));
        bbuf.position(0);
        ack.Err = bbuf.getInt();
    }

    /**
     * 接收到输入模式的反馈，将其恢复到序列化结构当中
     * @param recdata
     * @param mode
     */
    public static void AnalInputMode(byte[] recdata, ProInputMode mode){
        // Offset 24 skips the preset and module words, matching the 12-byte data segment built by
        // SeriInputMode.
        int offset = 24;
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);
        bbuf.put(barr1);
        bbuf.position(0);
        mode.InMode.Mode = bbuf.getInt();
    }

    /**
     * 将数组中ChMode的数据恢复到序列化对象当中去
     * @param data
     * @param mode
     */
    public static void AnalChMode(byte[] data, ProChMode mode){
        // Reads the four channel-mode bytes at 24-27 in the order SeriChMode writes them.
        int offset = 24;
        mode.ChMode.Chn = data[offset];
        mode.ChMode.Site = data[++offset];
        mode.ChMode.Side = data[++offset];
        mode.ChMode.Speaker = data[(offset + 1)];
    }

    /**
     * 序列化广播命令
     * @param funId
     * @return
     */
    public static byte[] SeriBroadcast(short funId){
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        // Broadcast needs no DevMess: Addr and ProId of -1 become all-0xFF bytes in the base
        // segment, and the frame ends with the same zero length and zero checksum words as
        // SeriGetPreset.
        BaseMode db = new BaseMode();
        db.Addr = -1;
        db.ProId = -1;
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));//填充字节

        list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));//校验和
        return ListTobyteArray(list);
    }

    /**
     * 序列化 获取输入模式
     * @param dm
     * @param pIndex
     * @param funId
     * @return
     */
    public static byte[] SeriInputMode(DevMess dm, int pIndex, short funId) {
        ArrayList<Byte> list = new ArrayList<>();

        //添加头
        list.addAll(Arrays.asList(Head));

        //添加基本段
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;
        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //数据段
        ArrayList<Byte> datalist = new ArrayList<>();
        // The payload comes from dm.InputMode rather than the arguments: preset, module and the
        // mode word give 12 bytes and length 3, with the mode at offset 24.
        ArrayList<Byte> ps = SeriPreset(dm.InputMode.Preset);
        datalist.addAll(ps);
        ArrayList<Byte> md = SeriModule(dm.InputMode.Module);
        datalist.addAll(md);

        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(dm.InputMode.InMode.Mode);
        byte[] barr = buf.array();
        for (int i = barr.length - 1; i >= 0; i--) {
            datalist.add(barr[i]);
        }

        //字节长度段
        int len = datalist.size() / 4;
        ArrayList<Byte> lenarr = GetLenArr(len);
        list.addAll(lenarr);

        //添加数据段
        list.addAll(datalist);

        //计算校验和
        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        //添加校验和
        list.addAll(crclist);

        return ListTobyteArray(list);
    }

    /**
     * 计算校验和
     * @param frame
     * @param size
     * @return
     */
    public static ArrayList<Byte> calculateCRC(ArrayList<Byte> frame, int size) {
        // Starts from the word count and adds each data word read low byte first; e.g. size 1 with
        // data bytes 05 00 00 00 gives 1 + 5 = 6.
        int checksum = size;

        // Reads size * 4 bytes from frame, so size must not exceed frame.size() / 4; all callers
        // pass datalist.size() / 4, and any trailing bytes beyond a multiple of four are skipped.
        for (int i = 0; i < size * 4; i += 4) {
            //数据帧数据为小端模式:高位数据在高位
            int buf = ((frame.get(i + 3) & 0x000000ff) << 24) +
                    ((frame.get(i + 2) & 0x000000ff) << 16) +
                    ((frame.get(i + 1) & 0x000000ff) << 8) +
                    ((frame.get(i) & 0x000000ff));

            checksum += buf;
        }
        // ~x + 1 is the two's-complement negative, so length + data words + checksum sum to zero
        // modulo 2^32; the example total 6 becomes -6, written FA FF FF FF.
        checksum = ~checksum + 1;

        //保存成小端模式:低位数据在低位
        ArrayList<Byte> list = new ArrayList<>();
        ByteBuffer crcbuf = ByteBuffer.allocate(4);
        crcbuf.putInt(checksum);
        byte[] crc = crcbuf.array();
        for(int i = crc.length - 1; i >= 0; i--){
            list.add(crc[i]);
        }
        return list;
    }

    /**
     * 将 byte数组 转化为 16进制字符串输出
     * @param b
     * @return
     */
    public static String bytes2HexString(byte[] b) {
        // Each byte is masked with 0xFF so negatives print as two hex digits, e.g. -1 becomes
        // "FF"; single digits get a leading zero, and every byte is followed by a space, including
        // the last.
        StringBuffer result = new StringBuffer();
        String hex;
        for(int i = 0; i < b.length; i++) {
            hex = Integer.toHexString(b[i] & 0xFF);
            if(hex.length() == 1) {
                hex = '0' + hex;
            }
            result.append(hex.toUpperCase() + " ");
        }
        return result.toString();
    }

    /**
     * 字长长度段
     * @param len
     * @return
     */
    private static ArrayList<Byte> GetLenArr(int len){
        // Writes the word count low byte first, e.g. 9 becomes 09 00 00 00, the same order
        // calculateCRC uses when it adds that count.
        ArrayList<Byte> list = new ArrayList<>();
        ByteBuffer lenbuf = ByteBuffer.allocate(4);
        lenbuf.putInt(len);
        byte[] blen = lenbuf.array();
        for(int i = blen.length - 1; i >= 0; i--){
            list.add(blen[i]);
        }
        return list;
    }

    /**
     * ArrayList转化为byte数组
     * @param list
     * @return
     */
    private static byte[] ListTobyteArray(ArrayList<Byte> list){
        // Unboxes every Byte into a primitive array of the same length and order, giving the
        // finished frame.
        byte[] arr = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }


    /**
     * int 转换为 4字节byte数组， 大端模式
     * @param value
     * @return
     */
    private static byte[] intToByteArray(int value) {
        // Big-endian, the opposite of the frame fields: 0x01020304 becomes 01 02 03 04; the (byte)
        // casts keep only the low 8 bits of each shift.
        byte[] byteArray = new byte[4];
        byteArray[0] = (byte) (value >> 24 & 0xFF);
        byteArray[1] = (byte) (value >> 16);
        byteArray[2] = (byte) (value >> 8);
        byteArray[3] = (byte) value;
        return byteArray;
    }
}
