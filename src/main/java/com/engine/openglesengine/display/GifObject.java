/*
 * Decodes GIF bytes into a list of per-frame textures and plays them back in update. load either
 * parses a file that is already on disk or downloads it first; parseGifData then reads the header
 * and walks the block stream. Each Graphic Control Extension sets delay, disposal and transparency
 * state that applies only to the next image. readImage LZW-decodes that image's indices into
 * pixels, and setPixels paints them onto the shared full-size tempColor canvas and snapshots it as
 * a texture. All reads go through the one shared blockData buffer, and draw does nothing until a
 * parse has set loadFinish.
 */
package com.engine.openglesengine.display;

import android.graphics.Bitmap;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.data.GifFrame;
import com.engine.openglesengine.tool.ByteReader;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GifObject extends DisplayObject{
    private int bgColor; // background color
    private int bgIndex; // background color index
    private int disposal; // disposal method
    private boolean enableTransparency; // use transparent color
    private int transIndex; // transparent color index

    private int[] globalColorTable; // RGB global color table
    /**
     * Scratch buffer shared by every read helper; a GIF sub-block holds at most 255 bytes, so 256
     * bytes always fits one.
     */
    private byte[] blockData; // current data block
    private int blockSize; // block size

    private int delayTime; // frame delay
    private ByteReader reader;

    /**
     * One palette index per pixel of the current frame rectangle, stored row by row in stream
     * order; it is reused when it is already large enough.
     */
    private byte[] pixels; // 解码后的颜色索引
    /**
     * prefix, suffix and pixelStack form the LZW string table, sized for the 4096 codes that
     * 12-bit GIF codes allow.
     */
    private short[] prefix; // image decode
    private byte[] suffix; // image decode
    private byte[] pixelStack; // image decode
    /**
     * Indices 4 and 5 are derived as x+w and y+h, so a rect at x 10 with w 20 has right 30.
     */
    private int[] tempRect; // current frame rect: x, y, w, h, right, bottom
    // 处理临时色，整幅图像的颜色缓冲
    private int[] tempColor;

    /**
     * Frames in stream order; a frame's duration is raised once for each 1x1 image that follows
     * it.
     */
    private List<GifFrame> frameInfo = new ArrayList<>();
    GifFrame curFrame = null;
    private int currentFrameIndex = 0;

    private String url = "";
    private boolean loadFinish = false;
    /**
     * duration counts the extra update ticks already spent on the current frame, and currentDelay
     * is the delay accumulated for it so far.
     */
    private int duration = 0;
    private int currentDelay = 0;

    /**
     * clearGifColor nulls blockData, so the buffer must be allocated after that call.
     */
    public GifObject(){
        super();
        clearGifColor();
        blockData = new byte[256];
        resetFrame();
        bgIndex = 0; // 默认背景色id0
        tempRect = new int[6];
    }

    /**
     * Frees the decode buffers; decodeImageData allocates them again lazily.
     */
    private void clearDecodeData(){
        prefix = null;
        suffix = null;
        pixelStack = null;
        pixels = null;
    }

    private void clearGifColor(){
        blockData = null;
        globalColorTable = null;
        bgColor = 0x00000000;
    }

    // 流程相关
    // 1、读取gif码流头信息
    private void readGifHeader(){
        // Reads the 6-byte signature and version into the shared buffer.
        reader.read(6, blockData);
        String header = new String(blockData, 0, 6); // 签名与版本
        System.out.println(header);
        // 图像大小
        width = readShort();
        height = readShort();
        // 获取到 Global color table 信息
        reader.read(3, blockData);
        int packedFields = blockData[0]; // 包含Global Color Table Flag Color Resolution Sort Flag Size of Global Color Table
        int gctFlag = (packedFields & 0x80) != 0 ? 1 : 0;
        // The low three bits give the table size, so bits 111 give 2 << 7 = 256 colors.
        int gctSize = 2 << (packedFields & 7);
        bgIndex = blockData[1] & 0xff; // 背景色index
        int pixelAspect = blockData[2];
        if (gctFlag != 0) {
            globalColorTable = readColorTable(gctSize);
            // An index past the table leaves the background transparent.
            bgColor = bgIndex < globalColorTable.length ? globalColorTable[bgIndex] : 0x00000000;
        }
    }

    // 2、读取gif码流主体信息
    private void readGifContents(){
        boolean done = false;
        // 扩展名及其作用
        // 扩展标志：Extension Introducer（0x21）
        // 图形控制扩展名标签：Graphic Control Label（，0xF9）
        // 应用程序扩展名标签：Application Extension Label（，0xFF）
        // 备注扩展名标签：Comment Extension Label（,  0xFE）
        // 纯文本扩展名：Plain Text Extension Label（, 0x01）
        // 图象标识符：Image Seperator（,0x2C）
        // 结尾：0x3B
        while (!done && !reader.isEnd()) { // 判断说明分析已经完成
            // Top-level dispatch loop: it stops at the 0x3B trailer or when the reader runs out,
            // and it skips unknown bytes one at a time.
            int id = readByte(); // 读取字节，也可视为校验某个标识符
            switch (id) {
                case 0x21: // Extension
                    id = readByte();
                    switch (id) {
                        case 0xf9: // Graphics Control Extension
                            readGraphicControlExt();
                            break;
                        case 0xff: // Application Extension
                            // The first sub-block of an application extension holds the 11-byte
                            // identifier that is compared below.
                            readBlock();
                            String app = "";
                            for (int i = 0; i < 11; i++) { // read the application object
                                app += (char) blockData[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExt();
                            } else {
                                skipGifBlock(); // 不识别
                            }
                            break;
                        default: // uninteresting extension
                            skipGifBlock();
                            break;
                    }
                    break;
                case 0x2C: // Image Descriptor
                    readImage();
                    break;
                case 0x3B: // Terminator
                    done = true;
                    break;
                case 0x00: //bad byte, but keep going and see what happens
                    break;
                default:
                    break;
            }
        }
    }

    // 3、通过图像差异信息重新重组所有图片
    // Graphic Control Extension信息
    private void readGraphicControlExt(){
        readByte(); // block size
        // Example: packed 0x09 gives transparency on (bit 0) and disposal 2 (bits 2 to 4).
        int packedFields = reader.readByte();
        enableTransparency = (packedFields & 1) != 0;
        disposal = (packedFields >> 2) & 7;
        delayTime = readShort();
        transIndex = readByte();
        readByte(); // block terminator
    }

    // Image Descriptor
    private void readImage() {
        // Fills x, y, w and h of the frame, little-endian, then derives right and bottom from
        // them.
        tempRect[0] = readShort(); // (sub)image position & size
        tempRect[1] = readShort();
        tempRect[2] = readShort();
        tempRect[3] = readShort();
        tempRect[4] = tempRect[0] + tempRect[2];
        tempRect[5] = tempRect[1] + tempRect[3];

        int packedFields = reader.readByte();
        int lctFlag = (packedFields & 0x80) != 0 ? 1 : 0;
        boolean interlace = (packedFields & 0x40) != 0;
        int lctSize = 2 << (packedFields & 7);
        // 转换用的颜色
        int[] copyTable = globalColorTable; // active color table
        int savePixel = 0;
        if (lctFlag != 0) { // local color table from the current descriptor
            copyTable = readColorTable(lctSize);
        } else if (bgIndex == transIndex) { // don’t draw background pixel
            bgColor = 0x00000000;
        }
        // An oversized frame is not decoded, but its code-size byte and data sub-blocks are still
        // consumed so that the stream stays aligned on the next block.
        if ((long) tempRect[2] * tempRect[3] > Integer.MAX_VALUE) {
            readByte(); // LZW minimum code size
            skipGifBlock();
            resetFrame();
            return;
        }
        // The transparent entry is set to 0 so that setPixels skips it. The table may be the
        // global one that later frames reuse, so the entry is restored after drawing.
        boolean hasTransColor = enableTransparency && copyTable != null && transIndex < copyTable.length;
        if (hasTransColor) {
            savePixel = copyTable[transIndex];
            copyTable[transIndex] = 0x00000000; //set transparency color
        }
        // Decoding can stop before the data ends, for example at the end code, so skipGifBlock
        // consumes the remaining sub-blocks up to the zero terminator.
        decodeImageData(); // decode pixel data
        skipGifBlock(); // skip initial block
        // 重新读取像素点
        setPixels(interlace, copyTable); // transfer pixel data to image
        // 复原
        if (hasTransColor) {
            copyTable[transIndex] = savePixel;
        }
        // reset for next image
        resetFrame();
    }

    // LZW decode of the current frame's pixel indices
    private void decodeImageData() {
        int NullCode = -1;
        int npix = tempRect[2] * tempRect[3];
        int available;
        int clear;
        int codeMask;
        int datum;
        int bits;
        int First;
        int top;
        int bi;
        int pi;
        // The buffer is only reallocated when it is too small, so a stale tail beyond npix is
        // never read.
        if (pixels == null || pixels.length < npix) {
            pixels = new byte[npix]; // allocate new pixel array
        }
        if (prefix == null) {
            prefix = new short[4096];
        }
        if (suffix == null) {
            suffix = new byte[4096];
        }
        if (pixelStack == null) {
            pixelStack = new byte[4096 + 1];
        }
        // Initialize GIF data stream decoder.
        int dataSize = readByte();
        // A code size above 11 cannot produce valid 12-bit codes, so the whole frame becomes index
        // 0.
        if (dataSize > 11) {
            for (int k = 0; k < npix; k++) {
                pixels[k] = 0;
            }
            return;
        }
        // Example: dataSize 2 gives clear 4, end code 5, first free code 6, code width 3 and mask
        // 7.
        clear = 1 << dataSize;
        int end_of_information = clear + 1;
        available = clear + 2;
        int old_code = NullCode;
        int code_size = dataSize + 1;
        codeMask = (1 << code_size) - 1;
        // Root codes map to themselves with no prefix.
        for (int code = 0; code < clear; code++){
            prefix[code] = 0; // XXX ArrayIndexOutOfBoundsException
            suffix[code] = (byte) code;
        }
        // Decode GIF pixel stream.
        int data;
        int i = 0;
        datum = bits = 0;
        // Each pass either loads a byte, processes a code, or pops one decoded pixel off the
        // stack.
        for (bi = pi = top = First = 0; pi < npix; ) {
            if (top == 0) {
                if (bits < code_size) {
                    // Load bytes until there are enough bits for a code.
                    if (bi == 0) {
                        // Read a new data block.
                        bi = readBlock();
                        if (bi <= 0) {
                            break;
                        }
                        i = 0;
                    }
                    // Bytes are packed least significant bit first, so each new byte goes above
                    // the bits that are already held.
                    datum += ((int) blockData[i] & 0xff) << bits;
                    bits += 8;
                    i++;
                    bi--;
                    continue;
                }
                // Get the next code.
                data = datum & codeMask;
                datum >>= code_size;
                bits -= code_size;
                // Interpret the code
                if ((data > available) || (data == end_of_information)) {
                    break;
                }
                // The clear code restores the initial width and table size and forgets the
                // previous code.
                if (data == clear) {
                    code_size = dataSize + 1;
                    codeMask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = NullCode;
                    continue;
                }
                // The first code after a clear is always a root, so it is emitted directly.
                if (old_code == -1) {
                    pixelStack[top++] = suffix[data];
                    old_code = data;
                    First = data;
                    continue;
                }
                int in_code = data;
                // This is the code not yet in the table: its string is the previous string plus
                // that string's own first character.
                if (data == available) {
                    pixelStack[top++] = (byte) First;
                    data = old_code;
                }
                // Walks the prefix chain and pushes suffixes; the stack reverses them so that
                // pixels come out in order.
                while (data > clear) {
                    pixelStack[top++] = suffix[data];
                    data = prefix[data];
                }
                First = suffix[data] & 0xff;
                // A full 4096-entry table stops decoding rather than growing it further.
                if (available >= 4096) {
                    break;
                }
                pixelStack[top++] = (byte) First;
                prefix[available] = (short) old_code;
                suffix[available] = (byte) First;
                available++;
                // Example: when available reaches 8 with mask 7, the code width becomes 4 and the
                // mask 7 + 8 = 15.
                if (((available & codeMask) == 0) && (available < 4096)) {
                    code_size++;
                    codeMask += available;
                }
                old_code = in_code;
            }
            // Pop a pixel off the pixel stack.
            top--;
            pixels[pi++] = pixelStack[top];
        }
        // Pixels left undecoded by an early stop become index 0.
        for (i = pi; i < npix; i++) {
            pixels[i] = 0; // clear missing pixels
        }
    }

    private void setPixels(boolean interlace, int[] copyTable) {
        // 1x1帧不生成纹理，只延长上一帧
        if(tempRect[2] <= 1 && tempRect[3] <= 1 && !frameInfo.isEmpty()){
            frameInfo.get(frameInfo.size() - 1).duration ++;
            return;
        }
        // 逐行扫描，一行行处理图像
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = tempRect[1]; i < tempRect[5]; i++) {
            int line = i;
            if (interlace) {
                // 隔行扫描：按各遍的起始行和步长计算目标行
                if (iline >= tempRect[3]) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                    }
                }
                line = iline + tempRect[1];
                iline += inc;
            }
            // Rows past the frame or canvas bottom are skipped, and columns are clipped to the
            // canvas width.
            if(line < tempRect[5] && line < height){
                int lastLine = width * line;
                // Source rows are read in stream order, while line is the destination row, which
                // differs only when interlaced.
                int last = (i - tempRect[1]) * tempRect[2];
                int right = Math.min(tempRect[4], width);
                for (int j = tempRect[0]; j < right; j++) {
                    int index = (int) pixels[last++] & 0xff; // map to color table
                    if (copyTable == null || index >= copyTable.length) {
                        continue;
                    }
                    int c = copyTable[index];
                    // Zero colors are not written, so transparent pixels keep what earlier frames
                    // left on the canvas.
                    if (c != 0x00000000) {
                        tempColor[j + lastLine] = c; // set pixel
                    }
                }
            }
        }
        // 保存下来
        TextureInfo texInfo = TextureInfo.createTextureInfo(Bitmap.createBitmap(tempColor, width, height, Bitmap.Config.ARGB_4444));
        frameInfo.add(new GifFrame(texInfo, delayTime));
        // prepare the next image's starting contents based on this image's dispose code
        if (disposal == 2) {
            // fill image area with background color
            int bottom = Math.min(tempRect[5], height);
            int right = Math.min(tempRect[4], width);
            for (int y = tempRect[1]; y < bottom; y++) {
                for (int x = tempRect[0]; x < right; x++) {
                    tempColor[x + width * y] = bgColor;
                }
            }
        }
    }

    /**
     * Consumes the extension's sub-blocks until a zero-length one.
     */
    private void readNetscapeExt() {
        do {
            readBlock();
            if (blockData[0] == 1) { // loop count sub-block
                byte loopLow = blockData[1];
                byte loopHigh = blockData[2];
            }
        } while ((blockSize > 0));
    }

    // 读取颜色表
    private int[] readColorTable(int ncolors) {
        // Each entry is three bytes R, G, B, made opaque; for example ff 80 00 gives 0xffff8000.
        int[] tab = new int[ncolors];
        int temp = 0;
        for (int i = 0; i < ncolors; i++) {
            reader.read(3, blockData);
            temp = 0xff000000 | (blockData[0] & 0xff) << 16 | (blockData[1] & 0xff) << 8 | (blockData[2] & 0xff);
            tab[i] = temp;
        }
        return tab;
    }

    private int readShort() {
        // read 16-bit value, LSB first
        reader.read(2, blockData);
        // Little-endian: bytes 40 01 give 0x140, which is 320.
        return (blockData[0] & 0xFF) | ((blockData[1] & 0xFF) << 8);
    }

    private int readByte() {
        return reader.readByte() & 0xFF;
    }

    /**
     * blockSize is kept in a field because readNetscapeExt tests it to end its loop.
     */
    private int readBlock() {
        blockSize = readByte();
        if (blockSize > 0) {
            return reader.read(blockSize, blockData);
        }
        return 0;
    }

    /**
     * Skips sub-blocks until the zero-length terminator, which is itself consumed.
     */
    private void skipGifBlock() {
        do {
            blockSize = readByte();
            reader.skip(blockSize);
        } while (blockSize > 0);
    }

    private void resetFrame() {
        enableTransparency = false;
        disposal = 0;
        delayTime = 0;
    }

    // 纹理相关
    private void loadTexture(){
        byte[] data = FileUtil.getInstance().getData(url);
        parseGifData(data);
    }

    @Override
    public void clearTextureInfo(){
        super.clearTextureInfo();
        // Frame textures are deleted here, and clearGifColor also drops blockData, which
        // parseGifData allocates again.
        deleteFrames();
        clearGifColor();
    }

    private void deleteFrames(){
        for(int i = 0; i < frameInfo.size(); i++){
            GifFrame frame = frameInfo.get(i);
            if(frame != null && frame.texInfo != null){
                TextureUtil.getInstance().deleteTexture(frameInfo.get(i).texInfo.ID);
            }
        }
        frameInfo.clear();
    }

    // super相关
    @Override
    public void destroy(){
        // Within this class texture only ever points at a frame's texture or null.
        super.texture = null;
        super.destroy();
        clearDecodeData();
        tempColor = null;
        tempRect = null;
    }

    @Override
    public void draw(){
        if(!loadFinish){
            return;
        }
        super.draw();
    }

    // 暴露出来的接口
    // 载入
    public void load(String u){
        // The same URL with frames already loaded, or an empty URL repeated, needs no new parse;
        // only a non-empty URL reports success.
        if(u.equals(url) && (u.length() == 0 || !frameInfo.isEmpty())){
            // 直接读取即可
            if(u.length() > 0){
                super.successCallback();
            }
            return;
        }
        url = u;
        // 外部资源需要先检查是否下载好，没下载好需要先下载
        boolean updated = true;
        // 先检查是否下载好
        if(u.length() > 0 && !FileUtil.getInstance().checkResDownloaded(url)){
            // 走到这里，说明有没下载好的资源
            updated = false;
        }
        if(updated){
            loadTexture();
        }
        else{
            // download
            GlobalData.downloadRes(new String[]{url}, new EngineCallback(new InnerCallback() {
                @Override
                public void callback(JSONArray data){
                    // The object may have been destroyed, or given another URL, while the download
                    // ran, so the result is used only if both are unchanged.
                    if(isDestroyed){
                        return;
                    }
                    // 地址未变时才载入
                    if(u.equals(url)){
                        loadTexture();
                    }
                }
            }), 1);
        }
    }

    // 更新相关
    @Override
    public void update(){
        super.update();
        // The frame's delay runs out first, then its extra duration ticks, and only then is its
        // texture shown and the index advanced.
        if(frameInfo.isEmpty()){
            return;
        }
        curFrame = frameInfo.get(currentFrameIndex);
        if(curFrame == null){
            return;
        }
        if(curFrame.delayTime > currentDelay){
            // Example at 60 FPS: each tick adds 16, so a delay of 10 holds for one tick and
            // advances on the next.
            currentDelay += 1000/GlobalData.FPS;
            return;
        }
        else {
            if(curFrame.duration > duration){
                duration++;
                currentDelay = 0;
                return;
            }
            texture = curFrame.texInfo;
            duration = 0;
            currentDelay = 0;
            currentFrameIndex++;
            // Playback loops back to the first frame.
            if (currentFrameIndex >= frameInfo.size()) {
                currentFrameIndex = 0;
            }
        }
    }

    public void parseGifData(byte[] data){
        // A new parse discards the earlier frames and playback state before reading.
        this.reader = new ByteReader(data);
        // frames of an earlier image go before the new ones are read
        deleteFrames();
        texture = null;
        curFrame = null;
        currentFrameIndex = 0;
        duration = 0;
        currentDelay = 0;
        // clearTextureInfo may have nulled the buffer that every read helper uses.
        if (blockData == null) {
            blockData = new byte[256];
        }
        readGifHeader();
        // width * height must fit an int for the canvas array, so larger images fail without being
        // decoded.
        if((long) width * height > Integer.MAX_VALUE){
            reader.close();
            reader = null;
            if(url.length() > 0){
                super.failCallback();
            }
            loadFinish = true;
            return;
        }
        // 使用背景色填充
        tempColor = new int[width*height];
        for(int j = 0; j < tempColor.length; j++){
            tempColor[j] = bgColor;
        }
        readGifContents();
        tempColor = null;
        reader.close();
        reader = null;
        clearDecodeData();
        // Width and height changed during the parse, so the mirror setting and the vertices are
        // applied again.
        super.setMirrorType(super.mirrorType);
        super.forceRefreshVertex(); // 强制刷新顶点数据
        // Success needs at least one frame; an empty result fails only for a non-empty URL.
        if(!frameInfo.isEmpty()){
            super.successCallback();
        }
        else if(url.length() > 0){
            super.failCallback();
        }
        loadFinish = true;
    }
}
