/*
 * Feeds a list view with thumbnail rows, one per MuralResponse.Mural. getView reuses rows through
 * a ViewHolder kept in the row's tag. It stamps the image view with the row's position, then
 * either shows the bitmap already cached on the item or starts an AsyncTask that downloads the
 * item's thumb URL. When the task finishes, it caches the bitmap on the item, with a bundled
 * placeholder used if the download fails, and draws it only if the row still shows that position.
 */
package com.lornedor.lornedor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.MuralResponse;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class AdaptadorMural extends BaseAdapter {
	private Context ctx;
	private List<MuralResponse.Mural> lista;

	public AdaptadorMural(Context ctx, List<MuralResponse.Mural> lista) {
		this.ctx = ctx;
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public MuralResponse.Mural getItem(int position) {
		// Returns null instead of throwing when the lookup fails, for example for a position
		// outside the list.
		MuralResponse.Mural vMural = null;
		try {
			vMural = lista.get(position);
		} catch (Exception e) {
			
		}
		return vMural;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes for an item when items before it are added or
		// removed.
		return position;
	}
	
	private void getImage(String pURL, ImageView imageView, ProgressBar progressBar, int pPosicao) {
		// The task keeps the row's views and its position, and after loading it stores the bitmap
		// on the item at that position. The row shows it only while it still shows that position.
		class GetImage extends AsyncTask<String, Void, Bitmap> {
			ImageView imageView;
			ProgressBar progressBarInterno;
			int vPosicao;
			
			public GetImage (ImageView imageView, ProgressBar progressBarInterno, int pPosicao) {
				this.imageView = imageView;
				this.progressBarInterno = progressBarInterno;
				this.vPosicao = pPosicao;
			}
			
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Rows are recycled: if the view first tagged 3 now carries tag 10, a late result
				// for position 3 is not drawn there.
				if (Integer.valueOf(vPosicao).equals(imageView.getTag())) {
					progressBarInterno.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(result);
				}
				
				// The bitmap is cached even when the row no longer shows it, so the next getView
				// for that position uses it without downloading again.
				getItem(vPosicao).setThumbBitmap(result);
			}
			
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread before the download, so the spinner replaces any image
				// the recycled row was showing.
				imageView.setVisibility(View.GONE);
				progressBarInterno.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Bitmap doInBackground(String... urls) {
				String vUrl = urls[0];
				Bitmap vThumb = null;
				try {
					InputStream in = new URL(vUrl).openStream();
					vThumb = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
				}
				
				// Any failure, such as a bad URL, a network error or data that does not decode,
				// leaves null here, so the placeholder drawable is used instead.
				if (vThumb == null) {
					vThumb = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.imagem_indisponivel_thumb);
				}
				return vThumb;
			}
		}
		
		new GetImage(imageView, progressBar, pPosicao).execute(pURL);
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MuralResponse.Mural vMural = getItem(position);
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_mural, null);
			
			holder = new ViewHolder();
			holder.ivAdapterMural = (ImageView) convertView.findViewById(R.id.ivAdapterMural);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.vBitmap = null;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The tag is set on every call, including for recycled rows, before any download starts,
		// so onPostExecute compares against the current position.
		holder.ivAdapterMural.setTag(position);
		if (vMural.getThumbBitmap() == null) {
			try {
				getImage(getItem(position).getThumb(), holder.ivAdapterMural, holder.progressBar, position);
			} catch (Exception e) {
				
			}
		} else {
			// A recycled row may still show the spinner from another position, so both
			// visibilities are reset before the cached bitmap is set.
			holder.progressBar.setVisibility(View.GONE);
			holder.ivAdapterMural.setVisibility(View.VISIBLE);
			holder.ivAdapterMural.setImageBitmap(vMural.getThumbBitmap());
		}
		
		
		
		return convertView;
	}

	private final static class ViewHolder {
		ImageView ivAdapterMural;
		ProgressBar progressBar;
		Bitmap vBitmap;
	}
}
