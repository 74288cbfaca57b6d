package calbevan

import android.content.Context
import com.engine.openglesengine.tool.EngineEncryption
import java.io.File

object FileUtils {

    fun ensureDir(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * Writes an engine-encrypted copy of src to dst.
     */
    fun encryptCopy(src: String, dst: String) {
        val data = File(src).readBytes()
        File(dst).writeBytes(EngineEncryption.getInstance().encodeData(data))
    }

    /**
     * Copies the files of the folder at path into the engine's save folder of that name
     * (obb/res/<name>/), keeping sub-folders. A missing source copies nothing.
     */
    fun copyFolder(context: Context, name: String, path: String) {
        val source = File(path)
        if (!source.isDirectory) return
        val target = File(context.obbDir, "res/$name")
        source.copyRecursively(target, overwrite = true)
    }
}
