/*
 * Shows a forum module's statistics as a themed list card. After the activity is created, the
 * fragment reads the module id from its arguments, hides the card and the empty label, and starts
 * a background task that loads the forum config if it is missing and then fetches the statistics.
 * Each non-null count becomes a formatted label/value item for a StatisticsListCard, whose rows
 * shorten long values and show the full value in a toast on click. When there are no items or the
 * call fails, the empty label is shown instead. The refresh menu item and request code 111 rerun
 * the load, and a progress bar is shown at the start and faded out at the end.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumStatisticItem;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.delivery.manaus.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Set in onCreate from the activity's application context; it supplies the theme and the forum
	 * manager, and is the context for toasts and cards.
	 */
	protected ApplicationContext applicationContext;
	private ForumModule forumModule;
	/**
	 * Read from the ARG_MODULE_ID argument; the same id is used for the module lookup, the config
	 * load and the statistics call.
	 */
	protected long moduleId;
	/**
	 * The most recently started load; the refresh item checks its status so that two loads do not
	 * overlap.
	 */
	private StatisticsLoadTask loadTask;
	/**
	 * Found in the activity's views, not the fragment's; after each load, onLoaded makes exactly
	 * one of this card and emptyView visible.
	 */
	private CardViewNative statisticsCard;
	private TextView emptyView;

	/**
	 * Card listing the forum statistics, one row per value.
	 */
	public final class StatisticsListCard extends a_2 {

		/**
		 * Must be assigned before the rows are built, because the row builder iterates it without
		 * a null check.
		 */
		List<ForumStatisticItem> items;
		private List<a_2.c_2> rows;

		// Card header showing an optional icon and the title
		public final class StatisticsHeaderCard extends i {

			/**
			 * Nothing in this class sets it, so the header icon is hidden unless a caller assigns
			 * a URL.
			 */
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);

			}

			@Override
			public void a(View view) {
				// Every child view is optional: a missing icon or title is skipped rather than
				// failing the header.
				if (view == null)
					return;
				SimpleDraweeView headerIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (headerIcon != null) {

					if (TextUtils.isEmpty(imageUrl)) {
						headerIcon.setVisibility(View.GONE);
					} else {
						// A parse or image-pipeline failure is only logged, so the title is still
						// bound below.
						try {
							Uri uri = Uri.parse(imageUrl);
							headerIcon.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build()).setAutoPlayAnimations(false)
									.setOldController(headerIcon.getController()).build());

						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}
				}

				TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
				if (headerTitle != null) {

					headerTitle.setText(A);

					// Only the exact value "DARK" gets the dark title color; any other theme value
					// gets the light one.
					if (applicationContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
						headerTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						headerTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		public final class StatisticsRow extends a_2.a_3 {

			/**
			 * Label, full value and icon resource, copied from a ForumStatisticItem when the rows
			 * are built.
			 */
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(b_2 parentCard) {
				super(parentCard);
				// Show the full value when a row is clicked
				this.a(new a_2.d_2() {
					@Override
					public void a(a_2.c_2 clickedRow) {
						StatisticsRow r = (StatisticsRow) clickedRow;
						Toast.makeText(applicationContext, r.value, Toast.LENGTH_LONG).show();
					}
				});
			}

		}

		public StatisticsListCard(Context context) {
			super(context);

		}

		@Override
		protected i a() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<a_2.c_2> c() {
			rows = new ArrayList<a_2.c_2>();
			for (ForumStatisticItem item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public View a(a_2.c_2 row, View convertView) {
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			StatisticsRow r = (StatisticsRow) row;

			label.setText(r.label);
			// Values up to 20 characters are shown whole; a 25-character value shows its first 19
			// characters plus "...", 22 characters in all, while the click toast still shows the
			// full text.
			if (r.value.length() > 20) {
				value.setText(r.value.substring(0, 19) + "...");
			} else {
				value.setText(r.value);
			}

			icon.setImageResource(r.iconRes);
			// Tints every row icon the same light blue at alpha 200 of 255, whatever the theme.
			int color = Color.argb(200, 60, 178, 239);
			icon.setColorFilter(color);
			return convertView;
		}

		@Override
		public int d() {
			// Row layout follows the same "DARK" test as the header and the fragment layout.
			if (applicationContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the framework would not call onCreateOptionsMenu, so the refresh item would
		// never appear.
		setHasOptionsMenu(true);
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootGroup, Bundle savedInstanceState) {
		View v = null;
		if (applicationContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing key yields 0 from Bundle.getLong; the arguments bundle itself must be set or
		// this line throws.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = applicationContext.forumManager.getModule(moduleId);

		// Both views stay hidden until the first load finishes, so only the progress bar shows
		// meanwhile.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new StatisticsLoadTask();
		loadTask.execute(new Void[0]);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Color.parseColor throws on a malformed theme color; the exception is logged and the icon
		// from the menu resource stays.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// White icon when the action bar background calls for a light contrast color
			if (ColorUtils.getContrastColor(Color.parseColor(applicationContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the last one has finished; a tap during a
			// running load is ignored.
			if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute(new Void[0]);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Unlike refresh, this reload does not check whether a load is already running.
		case 111:
			loadTask = new StatisticsLoadTask();
			loadTask.execute(new Void[0]);
			break;
		}
	}

	private final class StatisticsLoadTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			try {
				// Any failure to find or show the bar is logged and the load still proceeds.
				ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
				pb.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected Object loadInBackground() {
			return loadStatistics();
		}

		@Override
		protected void onLoaded(Object result) {
			ServiceResult<ForumStatistics> stats = (ServiceResult<ForumStatistics>) result;

			// Returning before getString or any view access avoids the exception a detached
			// fragment raises; in that case the progress bar is also left as it is.
			if (!isAdded()) {
				return;
			}

			// A null result means loadStatistics caught an exception; that case and an
			// unsuccessful or empty result all take the else branch.
			if (stats != null && stats.success && stats.data != null) {
				// Uses the default locale's pattern, so in an English locale 1234567 is shown as
				// "1,234,567".
				DecimalFormat formatter = new DecimalFormat();
				List<ForumStatisticItem> items = new ArrayList<ForumStatisticItem>();

				// Rows follow this fixed order, and null counts are skipped: with only totalPosts
				// and totalOnline set, the card has two rows.
				if (stats.data.totalThreads != null) {
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_threads);
					item.value = formatter.format(stats.data.totalThreads);
					items.add(item);
				}

				if (stats.data.totalPosts != null) {
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_posts);
					item.value = formatter.format(stats.data.totalPosts);
					items.add(item);
				}

				if (stats.data.totalMembers != null) {
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_members);
					item.value = formatter.format(stats.data.totalMembers);
					items.add(item);
				}

				if (stats.data.activeMembers != null) {
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.active_members);
					item.value = formatter.format(stats.data.activeMembers);
					items.add(item);
				}

				if (stats.data.totalOnline != null) {
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_online);
					item.value = formatter.format(stats.data.totalOnline);
					items.add(item);
				}

				if (stats.data.guestOnline != null) {
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.guest_online);
					item.value = formatter.format(stats.data.guestOnline);
					items.add(item);
				}

				// A successful response in which every count is null is shown the same way as a
				// failure, minus the toast.
				if (items.size() > 0) {
					// Create a Card
					StatisticsListCard card = new StatisticsListCard(applicationContext);
					card.items = items;
					card.w();
					// The first load attaches the card directly; later loads go through the other
					// branch with the view already holding a card.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.a(card);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A toast appears only when the result carries a non-empty message.
				if (stats != null && stats.message != null && stats.message.length() > 0) {
					String message = stats.message;
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			}

			// Fade out the progress bar
			try {
				// The view may already be gone when the load ends; the fade is skipped then.
				if (getView() != null) {
					ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fade.setAnimationListener(new ProgressHideListener(pb));
					pb.startAnimation(fade);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Loads the module config first when the module has none, then fetches the statistics. Any
		 * exception, including one from a null module, is logged and yields null, which onLoaded
		 * treats as a failure.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> result = null;
			try {

				if (forumModule.config == null) {
					applicationContext.forumManager.loadForumConfig(moduleId);
				}

				result = applicationContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}

	}

	/**
	 * Hides the bar once its fade ends, so it does not keep its place in the layout after the
	 * animation.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
