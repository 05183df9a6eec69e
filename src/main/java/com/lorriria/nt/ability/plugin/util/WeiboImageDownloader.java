/*
 * Downloads up to nine image URLs with Glide, saves each as a JPEG in a cache subfolder and gives
 * the caller FileProvider URIs for them. downloadUrlsToUris starts one Glide load per URL on the
 * caller's thread. Each load's target adds a URI or a failed URL to shared, synchronized lists and
 * counts down a latch sized to the URL count. A task on the shared three-thread pool waits on that
 * latch and then calls the Callback, so results arrive on a pool thread. clearCacheFiles empties
 * the same subfolder on the same pool.
 */
package com.lorriria.nt.ability.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 微博图片下载工具类
 * <p>
 * 用于批量下载网络图片并转换为本地FileProvider URI列表，
 * 适用于微博分享等需要本地URI的场景。
 * <p>
 * 特点：
 * - 支持批量图片下载（最多9张）
 * - 自动缓存下载的图片
 * - 使用FileProvider共享文件
 * - 错误处理和回调机制
 */
public class WeiboImageDownloader {
	private static final String TAG = "WeiboImageDownloader";
	private static final String IMAGE_CACHE_DIR = "weibo_share_images";
	/**
	 * Shared by every batch and by clearCacheFiles; a batch holds one of the three threads for its
	 * whole wait, so with three batches waiting, further work queues.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	/**
	 * 图片下载结果回调接口
	 */
	public interface Callback {
		/**
		 * 下载成功回调
		 *
		 * @param resultUriList 成功下载图片的FileProvider URI列表
		 */
		void onSuccess(ArrayList<Uri> resultUriList);

		/**
		 * 下载失败回调
		 *
		 * @param urlList 相关图片URL列表
		 * @param e       异常信息
		 */
		void onFailure(List<String> urlList, Exception e);
	}

	/**
	 * 批量下载网络图片并转换为FileProvider URI列表
	 *
	 * @param context 上下文
	 * @param urlList 图片URL列表
	 * @param cb      下载结果回调
	 */
	public static void downloadUrlsToUris(final Context context, List<String> urlList, final Callback cb) {
		// Bad input is reported through onFailure before any download starts; cb may be null, in
		// which case the call only logs and returns.
		if (context == null) {
			Log.e(TAG, "Context为null，无法下载图片");
			if (cb != null) {
				cb.onFailure(urlList != null ? urlList : new ArrayList<>(),
					new IllegalArgumentException("Context为null"));
			}
			return;
		}

		if (urlList == null || urlList.isEmpty()) {
			Log.e(TAG, "图片URL列表为空");
			if (cb != null) {
				cb.onFailure(urlList != null ? urlList : new ArrayList<>(),
					new IllegalArgumentException("图片URL列表为空"));
			}
			return;
		}

		// 限制图片数量，最多9张
		final List<String> finalUrlList;
		if (urlList.size() > 9) {
			Log.w(TAG, "图片数量超过9张，将限制为前9张");
			// Keeps the first nine: for 12 URLs, indexes 0 to 8 are fetched and 9 to 11 are
			// dropped without being reported as failed.
			finalUrlList = urlList.subList(0, 9);
		} else {
			finalUrlList = urlList;
		}

		Log.d(TAG, "开始下载图片，共" + finalUrlList.size() + "张");

		// 创建缓存目录
		final File cacheRoot = context.getCacheDir();
		final File cacheDir = new File(cacheRoot, IMAGE_CACHE_DIR);
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			Log.e(TAG, "无法创建缓存目录: " + cacheDir.getAbsolutePath());
			if (cb != null) {
				cb.onFailure(urlList, new IOException("无法创建缓存目录"));
			}
			return;
		}

		final ArrayList<Uri> resultUriList = new ArrayList<>();
		final int totalCount = finalUrlList.size();
		// Each URL must count the latch down exactly once, through success, load failure, a final
		// clear or a start-up exception; a missed count blocks the waiter forever so cb is never
		// called, and an extra count releases it early.
		final CountDownLatch latch = new CountDownLatch(totalCount);
		final List<String> failedUrls = new ArrayList<>();

		// 逐个下载图片
		for (int i = 0; i < finalUrlList.size(); i++) {
			final int index = i;
			final String u = finalUrlList.get(index);
			Log.d(TAG, "开始下载图片 #" + index + ": " + u);

			try {
				Glide.with(context)
					.asBitmap()
					.load(u)
					.apply(new RequestOptions()
						.override(1024, 1024) // 限制图片大小
						.timeout(15000)) // 15秒超时
					.into(new SimpleTarget<Bitmap>() {
						// Set once this URL has counted down, so a later clear does not count again.
						private boolean done;

						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							done = true;
							Log.d(TAG, "图片 #" + index + " 下载成功，大小: " +
								resource.getWidth() + "x" + resource.getHeight());

							// The index keeps names distinct when two images finish in the same
							// millisecond, e.g. weibo_share_<millis>_0.jpg and
							// weibo_share_<millis>_1.jpg.
							String outputName = "weibo_share_" + System.currentTimeMillis() + "_" + index + ".jpg";
							File outputFile = new File(cacheDir, outputName);
							try (FileOutputStream fos = new FileOutputStream(outputFile)) {
								// JPEG压缩，质量85
								resource.compress(Bitmap.CompressFormat.JPEG, 85, fos);
								fos.flush();

								// 依次尝试多个FileProvider authority
								Uri fileUri = null;
								// getUriForFile throws IllegalArgumentException when the authority
								// is not declared or the file lies outside its paths, so three
								// authorities built from the package name are tried in turn; only
								// the last failure is rethrown.
								try {
									// 首先尝试 HyFileprovider
									fileUri = FileProvider.getUriForFile(context,
										context.getPackageName() + ".HyFileprovider", outputFile);
								} catch (IllegalArgumentException e) {
									try {
										Log.w(TAG, "使用 HyFileprovider 失败，尝试使用 fileprovider", e);
										// 然后尝试默认的 fileprovider
										fileUri = FileProvider.getUriForFile(context,
											context.getPackageName() + ".fileprovider", outputFile);
									} catch (IllegalArgumentException e2) {
										try {
											Log.w(TAG, "使用 fileprovider 失败，尝试使用 qq.fileprovider", e2);
											// 最后尝试 qq.fileprovider
											fileUri = FileProvider.getUriForFile(context,
												context.getPackageName() + ".qq.fileprovider", outputFile);
										} catch (IllegalArgumentException e3) {
											Log.e(TAG, "所有 FileProvider 尝试均失败", e3);
											throw e3;
										}
									}
								}

								Log.d(TAG, "图片 #" + index + " 保存成功: " + fileUri);
								// URIs land in completion order, not input order, so this list
								// need not line up with urlList.
								synchronized (resultUriList) {
									resultUriList.add(fileUri);
								}
							} catch (IOException e) {
								Log.e(TAG, "保存图片 #" + index + " 失败", e);
								synchronized (failedUrls) {
									failedUrls.add(u);
								}
							} finally {
								// In finally so the latch drops even when the last FileProvider
								// attempt rethrows.
								latch.countDown();
							}
						}

						@Override
						public void onLoadFailed(@Nullable Drawable errorDrawable) {
							super.onLoadFailed(errorDrawable);
							done = true;
							Log.e(TAG, "图片 #" + index + " 下载失败: " + u);
							synchronized (failedUrls) {
								failedUrls.add(u);
							}
							latch.countDown();
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {
							super.onLoadCleared(placeholder);
							// Glide also clears a running request when the activity stops and
							// begins it again when it starts; only a clear once the activity is
							// destroyed ends this URL.
							if (!done && (!(context instanceof Activity) || ((Activity) context).isDestroyed())) {
								done = true;
								Log.e(TAG, "图片 #" + index + " 请求被取消: " + u);
								synchronized (failedUrls) {
									failedUrls.add(u);
								}
								latch.countDown();
							}
						}
					});
			} catch (Exception e) {
				Log.e(TAG, "启动图片下载时发生异常: " + u, e);
				synchronized (failedUrls) {
					failedUrls.add(u);
				}
				latch.countDown();
			}
		}

		// 异步等待所有图片下载完成
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits with no timeout; an interrupt reports the whole trimmed list as
					// failed.
					latch.await();

					Log.d(TAG, "所有图片下载完成，成功: " + resultUriList.size() + "，失败: " + failedUrls.size());

					if (cb != null) {
						// No URIs means failure with the failed URLs; any URI means success, e.g.
						// 3 URLs with 1 failure gives onSuccess with 2 URIs, and the failed URL is
						// only logged.
						if (resultUriList.isEmpty()) {
							// 全部失败
							cb.onFailure(failedUrls, new Exception("所有图片下载失败"));
						} else if (failedUrls.isEmpty()) {
							// 全部成功
							cb.onSuccess(resultUriList);
						} else {
							// 部分成功，也返回成功
							Log.w(TAG, "部分图片下载失败，但仍有 " + resultUriList.size() + " 张可用");
							cb.onSuccess(resultUriList);
						}
					}
				} catch (InterruptedException e) {
					Log.e(TAG, "图片批量下载被中断", e);
					if (cb != null) {
						cb.onFailure(finalUrlList, e);
					}
				} catch (Exception e) {
					Log.e(TAG, "图片下载过程中发生未预期异常", e);
					if (cb != null) {
						cb.onFailure(finalUrlList, e);
					}
				}
			}
		});
	}

	/**
	 * 清理缓存的图片文件
	 *
	 * @param context 上下文
	 */
	public static void clearCacheFiles(Context context) {
		if (context == null) {
			Log.e(TAG, "Context为null，无法清理缓存文件");
			return;
		}

		// Runs on the shared pool, so it waits behind any batches holding threads; it deletes
		// every file in the folder, including ones from earlier batches whose URIs were already
		// handed out.
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File cacheRoot = context.getCacheDir();
					File cacheDir = new File(cacheRoot, IMAGE_CACHE_DIR);
					if (cacheDir.exists() && cacheDir.isDirectory()) {
						// listFiles returns null on an I/O error, in which case nothing is
						// deleted; a non-empty subfolder fails to delete and is only logged.
						File[] files = cacheDir.listFiles();
						if (files != null) {
							for (File file : files) {
								try {
									if (!file.delete()) {
										Log.w(TAG, "无法删除缓存文件: " + file.getAbsolutePath());
									}
								} catch (Exception e) {
									Log.w(TAG, "删除缓存文件时发生异常: " + file.getAbsolutePath(), e);
								}
							}
						}
					}
					Log.d(TAG, "缓存文件清理完成");
				} catch (Exception e) {
					Log.e(TAG, "清理缓存文件时发生异常", e);
				}
			}
		});
	}
}
