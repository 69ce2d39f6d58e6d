/*
 * Caches audio files for a React Native module under the app's files directory, one folder per
 * domain, and reports each file's status to a listener. downloadUrls resets the per-URL status and
 * bit maps, reports files already on disk as successful at once, and queues the rest as okdownload
 * tasks in one DownloadContext. Each finished task comes back through taskEnd into onDownloadUrl.
 * That updates the shared maps, passes the bit to onDownload, and calls onFinished once no URL is
 * still UNKNOWN. The companion functions build the paths that both the task setup and the
 * existence checks use.
 */
package com.seldano.joggo.joggoaudio.audiocache

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.ReactContext
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import java.io.File

private typealias DownloadMap = HashMap<String, CacheStatus>

 class DownloadManager(val context: ReactContext)
  : DownloadListener {
  var listener: DownloadManagerListener? = null

  // Holds the current request's URL statuses; onDownloadUrl ignores callbacks for URLs not in this
  // map.
  private var downloadMap: DownloadMap = HashMap()
  // Maps each URL to its bit, so a result can update that bit's path and status before it is
  // passed on.
  private var bitsMap: HashMap<String, CachedBit> = HashMap()
  private var builderContext: DownloadContext? = null
  private var builder: DownloadContext.Builder? = null

  // If commit throws, builder stays null, so later bindSetTask and build calls do nothing.
  private fun createBuilder() {
    try {
      builder = DownloadContext.QueueSet().commit()
    } catch (exception: java.lang.Exception) {
      Log.d("JoggoAudio", "Failed to create builder: $exception")
      listener?.onFailure()
    }
  }

  // Makes sure each domain has a directory, replacing a plain file that sits at that path.
  private fun getParentFiles(domains: Set<String>): HashMap<String, File> {
    val parentFiles = HashMap<String, File>()
    for (domain in domains) {
      val domainPath = getDomainFolderPath(domain)
      val (exists, file) = fileExistsInCache(context, domainPath)
      if (!exists) {
        file.mkdirs()
      } else {
        if (file.isFile) {
          try {
            file.delete();
            file.mkdirs();
          } catch (e: java.lang.Exception) {
            Log.d("JoggoAudio", "failed to recreate files dir $e")
          }
        } else {
          parentFiles[domain] = file
          continue
        }
      }
      // Looks the path up again after mkdirs, so the map gets the File as it is now.
      parentFiles[domain] = fileExistsInCache(context, domainPath).second
    }
    return parentFiles
  }

  // Records the result for one URL. It drops results for canceled tasks, for URLs outside the
  // current request, and any that arrive while the map is empty.
  private fun onDownloadUrl(
    status: CacheStatus,
    url: String,
    path: String,
    task: DownloadTask? = null,
    canceled: Boolean = false,
  ) {
    if (task != null) builder?.unbind(task)
    if (downloadMap.isNotEmpty() && !canceled) {
      if (!downloadMap.containsKey(url)) {
        Log.d("JoggoAudio", "Download map does not contain key, returning: $url $status ${downloadMap.isEmpty()}")
        return
      }

      downloadMap[url] = status
      bitsMap[url]?.let {
        it.path = path;
        it.status = status;
        listener?.onDownload(it);
      }

      // Example: with bits A (already on disk) and B, A becomes SUCCESSFUL while B stays UNKNOWN.
      // Only B's taskEnd triggers onFinished.
      if (!downloadMap.values.contains(CacheStatus.UNKNOWN)) listener?.onFinished()
    } else {
      Log.d("JoggoAudio", "Download map is empty, returning: $url $status ${downloadMap.isEmpty()} $canceled")
      return
    }
  }

  override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
  }

  override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
  }

  override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
  }

  override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
  }

  override fun downloadFromBeginning(
    task: DownloadTask,
    info: BreakpointInfo,
    cause: ResumeFailedCause,
  ) {
  }

  override fun downloadFromBreakpoint(
    task: DownloadTask,
    info: BreakpointInfo,
  ) {
  }

  // Synchronized so that overlapping requests cannot interleave resetting the maps and starting
  // the queue.
  @Synchronized
  fun downloadUrls(bits: List<CachedBit>, domains: Set<String>) {
    Log.d("JoggoAudio", "Requesting download $domains")
    val parentFiles = this.getParentFiles(domains)
    downloadMap.clear()

    // The first call creates the builder. Later calls stop the running context, and its CANCELED
    // results are then dropped by onDownloadUrl.
    if (builder == null) {
      this.createBuilder()
    } else {
      // cancel previous tasks
      builderContext?.stop()
    }

    Log.d("JoggoAudio", "Canceling tasks $downloadMap")
    // Every URL starts as UNKNOWN. If two bits share a URL, only one entry is kept.
    downloadMap = HashMap<String, CacheStatus>().apply {
      bits.forEach {
        put(it.url, CacheStatus.UNKNOWN)
      }
    }

    bitsMap = HashMap<String, CachedBit>().apply {
      bits.forEach {
        put(it.url, it)
      }
    }

    for (bit in bits) {
      val (exists, file) = urlExists(context, bit.url, bit.domain)
      // A file already cached is reported right away, so it never gets a task.
      if (exists) {
        onDownloadUrl(CacheStatus.SUCCESSFUL, bit.url, file.path)
      } else {
        // Bits whose domain has no entry in parentFiles are skipped and stay UNKNOWN.
        val parentFile = parentFiles[bit.domain]
        parentFile?.let {
          val task = DownloadTask.Builder(bit.url, it).build()
          if (task != null) {
            task.setTag(bit.url);
            builder?.bindSetTask(task)
          }
        }
      }
    }

    builderContext = builder?.build()
    // Passes this object as the listener, so results arrive through taskEnd. The true argument
    // asks okdownload to run the tasks one after another.
    builderContext?.start(this, true)

  }

  override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {}

  override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {}

  override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {}

  override fun taskEnd(
    task: DownloadTask,
    cause: EndCause,
    realCause: java.lang.Exception?,
  ) {
    // A busy task or file counts as success, along with a completed one. Every other cause counts
    // as FAILED.
    val status = if (cause == EndCause.COMPLETED || cause == EndCause.SAME_TASK_BUSY || cause == EndCause.FILE_BUSY) {
      CacheStatus.SUCCESSFUL
    } else {
      CacheStatus.FAILED
    }
    val url = task.url
    Log.d("JoggoAudio", "Download task ended, cause: $cause, realCause: $realCause url: $url")
    onDownloadUrl(status, url, task.file?.path.toString(), task, cause === EndCause.CANCELED)
  }

  override fun taskStart(task: DownloadTask) {}

  companion object {
    /**
     * Deletes children first, because a directory can only be removed once it is empty. A null
     * listing is treated as empty.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
      try {
        if (fileOrDirectory.isDirectory) for (child in fileOrDirectory.listFiles() ?: emptyArray()) {
          deleteRecursive(child)
        }

        fileOrDirectory.delete()
      } catch (e: Exception) {
        Log.d("JoggoAudio", "Failed to delete file or directory: $e")
      }
    }

    private fun getCacheDirectory(
      context: Context,
      path: String
    ): String {
      // For example, path "audio/files//d" resolves under context.filesDir.
      return context.filesDir.toString() + "/" + path
    }

    fun deleteFolderInCache(context: Context, path: String) {
      try {
        val directory = fileExistsInCache(context, path).second
        if (directory.exists()) {
          deleteRecursive(directory)
        }
      } catch (e: Exception) {
        Log.d("JoggoAudio", "Failed to invalidate directory: $e")
      }
    }

    fun fileExists(path: String): Pair<Boolean, File> {
      val file = File(path)
      return Pair(file.exists(), file)
    }

    fun fileExistsInCache(
      context: Context,
      path: String
    ): Pair<Boolean, File> {
      return fileExists(getCacheDirectory(context, path))
    }

    fun getDomainFolderPath(domain: String): String {
      return "audio/files//$domain"
    }

    fun getUrlPath(url: String, domain: String): String {
      val filename = url.split("/").last()
      return "$domain/$filename"
    }

    fun urlExists(context: Context, url: String, prefix: String = ""): Pair<Boolean, File> {
      // Builds the same folder layout as getDomainFolderPath, so a file downloaded into a domain
      // folder is found by this check.
      return fileExistsInCache(context, "audio/files//${getUrlPath(url, prefix)}")
    }
  }
}
