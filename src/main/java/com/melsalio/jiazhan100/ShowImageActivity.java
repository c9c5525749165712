/*
 * Lets the user pick an image from a grid of paths passed in the "data" extra, shown in reverse
 * order. Tapping an image decodes it at reduced size, writes it as a quality-90 JPEG into an
 * "upload" folder under the public Pictures directory, and returns the new file's path as the
 * "path" result before finishing. The tv_finish handler does the same for every path the adapter
 * reports as selected and returns them as "pathList"; onCreate hides that button. MobclickAgent is
 * told about resume and pause for session timing.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.view.ImageGridAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShowImageActivity extends Activity implements View.OnClickListener {

	private GridView gridView;
	private ImageGridAdapter imageAdapter;
	private List<String> imagePaths;
	private TextView finishButton;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.show_image_activity);
		backButton = (ImageView) findViewById(R.id.tv_back);
		finishButton = (TextView) findViewById(R.id.tv_finish);
		gridView = (GridView) findViewById(R.id.child_grid);

		imagePaths = getIntent().getStringArrayListExtra("data");
		// The list is reversed before the adapter is built, so grid positions index the reversed
		// order.
		Collections.reverse(imagePaths);
		imageAdapter = new ImageGridAdapter(this, imagePaths, gridView);
		gridView.setAdapter(imageAdapter);

		setupItemClick();

		backButton.setOnClickListener(this);
		finishButton.setVisibility(View.GONE);

	}

	private void setupItemClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = (String) imageAdapter.getImagePaths().get(position);
				Bitmap bitmap = decodeSampledBitmap(path);

				String fileName = new SimpleDateFormat("")
						.format(new Date()) + ".jpg";
				File file = new File(getUploadDir(), fileName);
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					out = null;
				}
				String savedFile = file.getPath();
				// The image is written only when both decoding and opening the file succeeded.
				// Otherwise no result is set, and the activity finishes with the default cancelled
				// result.
				if (bitmap != null && out != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}

				try {
					out.flush();
					out.close();
					if (bitmap != null) {
						// Recycling frees the decoded pixels once the JPEG has been written.
						bitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (bitmap != null && out != null) {
					Intent intent = new Intent();
					intent.putExtra("path", savedFile);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();

			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_finish: {
			Intent intent = new Intent();
			List<CharSequence> pathList = new ArrayList<CharSequence>();
			for (int i = 0; i < imageAdapter.getSelectedPaths().size(); i++) {
				Bitmap bitmap = decodeSampledBitmap((String) imageAdapter.getSelectedPaths().get(i));
				// The loop index is appended before the extension, so files written in the same
				// pass get distinct names.
				String fileName = new SimpleDateFormat("").format(new Date())
						+ i + ".jpg";
				File file = new File(getUploadDir(), fileName);
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					out = null;
				}
				String savedFile = file.getPath();
				if (bitmap != null && out != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					// Only paths that were actually written are collected, so pathList can be
					// shorter than the selection.
					pathList.add(savedFile);
				}

				try {
					out.flush();
					out.close();
					if (bitmap != null) {
						bitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The adapter's selection is replaced with the written file paths, which are then
			// returned as "pathList".
			imageAdapter.setSelectedPaths((ArrayList<CharSequence>) pathList);
			intent.putCharSequenceArrayListExtra("pathList",
					imageAdapter.getSelectedPaths());
			setResult(Activity.RESULT_OK, intent);
			finish();

			break;
		}
		}

	}

	/**
	 * Every written image goes into this folder, which is created on first use.
	 */
	public File getUploadDir() {
		File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"upload");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	private Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		float maxWidth = 960;
		float maxHeight = 1600;
		options.inJustDecodeBounds = false;
		float actualWidth = options.outWidth;
		float actualHeight = options.outHeight;

		// The longer side decides the factor. A 4000x3000 image gives 4000/960 = 4, decoding to
		// about 1000x750; a 3000x4000 image gives 4000/1600 = 2 (truncated from 2.5), about
		// 1500x2000. Images within the limits keep a factor of 1.
		if (actualWidth >= actualHeight && actualWidth > maxWidth) {
			sampleSize = (int) (options.outWidth / maxWidth);
		} else if (actualWidth < actualHeight && actualHeight > maxHeight) {
			sampleSize = (int) (options.outHeight / maxHeight);
		}

		// If the file cannot be read, neither branch applies and the factor stays 1; the second
		// decode then returns null, which both callers check before writing.
		options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;

	}

	private Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bitmap = null;
		if (image != null) {
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int options = 100;
			// Quality steps down by 10 until the JPEG is at most 100 KB, counted in whole KB. The
			// first pass inside the loop compresses at 100 again before 90, 80 and so on.
			while (baos.toByteArray().length / 1024 > 100) {
				baos.reset();
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 10;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(
					baos.toByteArray());
			try {
				bitmap = BitmapFactory.decodeStream(bais, null, null);
			} catch (java.lang.OutOfMemoryError oom) {
				oom.printStackTrace();
			}
		} else {
			// A null input only shows a toast, and null is returned.
			Toast.makeText(this, "某些图片存在问题", Toast.LENGTH_LONG).show();
		}

		return bitmap;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长

	}
}
