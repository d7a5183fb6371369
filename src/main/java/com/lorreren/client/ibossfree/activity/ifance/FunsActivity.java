/*
 * Fragment that shows a paged list of fan messages loaded from an HTTP API, with swipe-to-delete
 * and load-more on scroll. onActivityCreated wires the swipe menu, row click and scroll listeners,
 * then starts ContentTask for page 1. ContentTask posts the page request, parses the JSON into
 * Message, and on the UI thread either replaces the shared datalistsd list (refresh) or appends to
 * it. FansAdapters renders datalistsd directly rather than holding a copy. RemoTask deletes by
 * fansId and removes the row saved in deletePosition. The fields code, message and progressDialog
 * are shared between the tasks and the UI callbacks.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Message;
import com.lorreren.client.ibossfree.entity.ifance.Message.DataPage.Messages;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FunsActivity extends Fragment {

    /**
     * Written by whichever background task ran last and read by its onPostExecute; reset to null
     * and to the default network text before each request, so a failed request still has something
     * to show.
     */
    String message;
    String code;
    /**
     * The only backing list for the adapter: replaced on refresh, appended to on later pages and
     * shrunk on deletion, so adapter positions index it directly.
     */
    ArrayList<Messages> datalistsd;
    FansAdapters cardAdapters;
    @ViewInject(R.id.talk_listView)
    private SwipeMenuListView listView;
    /**
     * Set by onScroll when the last row is visible and consumed by onScrollStateChanged, so
     * reaching the bottom once triggers at most one load.
     */
    boolean isLastRow = false;
    /**
     * True makes the next ContentTask result replace the list and build a new adapter; false makes
     * it append.
     */
    boolean isRefresh;
    /**
     * Copied from the server page's end flag; once true, further load attempts only show a toast.
     */
    boolean end;
    public ProgressDialog progressDialog;
    /**
     * Row index saved when the swipe delete starts, so RemoTask's onPostExecute removes that same
     * row once the server confirms.
     */
    int deletePosition;
    public DisplayImageOptions options;
    protected ImageLoader imageLoader;
    public ImageLoadingListener animateFirstListener;
    /**
     * Uses the ImageLoader singleton; options and animateFirstListener stay null and are passed as
     * such to displayImage.
     */
    public FunsActivity(){
        imageLoader=ImageLoader.getInstance();
    }
    /**
     * Lets the host supply the loader, display options and loading listener used by getView.
     */
    public FunsActivity(ImageLoader mimageLoader,DisplayImageOptions moptions,ImageLoadingListener manimateFirstListener){
        options=moptions;
        imageLoader=mimageLoader;
        animateFirstListener=manimateFirstListener;
    }

    /**
     * Page number sent as currentPage; starts at 1, is incremented before a load-more request and
     * decremented when a response is rejected, so the next scroll asks for the same page again.
     */
    int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // With no parent container the method returns without inflating.
        if (container == null) {
            return null;
        }
        view = inflater.inflate(R.layout.main_tab_talk, container, false);
        // Binds the @ViewInject listView and the @OnClick handler; listView is null until this
        // runs, and onActivityCreated depends on it.
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                createMenu1(menu);
            }

            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getActivity());
                // The 120dp width goes through dp2px so the delete button is the same physical
                // size on every density.
                item1.setWidth(dp2px(120));
                item1.setIcon(R.drawable.delete);
                menu.addMenuItem(item1);
            }
        };


        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                        // Index 0 is the single item added in createMenu1, the delete icon, so
                        // this is the delete path.
                        switch (index) {
                            case 0:
                                progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                                progressDialog.setMessage("正在获取数据");
                                progressDialog.show();
                                if (CoreUtil.IS_ONLINE) {
                                    try {
                                        // Stored before the task starts because onPostExecute has
                                        // no other way to know which row to remove.
                                        deletePosition=position;
                                        // The task name is the current time in milliseconds;
                                        // fansId comes from the swiped row.
                                        AsyncTaskExecutor.executeConcurrently(new RemoTask(
                                                        String.valueOf(System.currentTimeMillis()),datalistsd.get(position).fansId),
                                                new String[]{""});
                                    } catch (Exception e) {
                                        LogUtils.e(e.getMessage(), e);
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtil.showShortMsg("请检查网络！！！");
                                }
                                break;
                            }

                        // false : close the menu; true : not close the menu
                        return false;
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                            {
                                                // Opens the conversation screen with the row object
                                                // itself as "DATA" and the flag "f" as "FUN".
                                                startActivity(new Intent(getActivity(), TalkPeopleActivity.class).putExtra("DATA", datalistsd.get(position)).putExtra("FUN","f"));

                                            }
                                        }
        );
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only once the finger has left the screen (idle or fling); isLastRow is
				// cleared first so repeated state changes at the bottom do not queue duplicate
				// requests.
				if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
					isLastRow = false;
					if (end) {
						ToastUtil.showShortMsg("已经最后一页");
					} else {
						if (CoreUtil.IS_ONLINE) {
							try {
								// False so onPostExecute appends the new page instead of replacing
								// the list.
								isRefresh = false;
								currentPage++;
								AsyncTaskExecutor.executeConcurrently(new ContentTask(
												String.valueOf(System.currentTimeMillis())),
										new String[]{""});
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							ToastUtil.showShortMsg("请检查网络");
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible 5, 6 visible, total 11 gives 11 == 11 and 11 > 9, so the
				// flag is set; lists of 9 rows or fewer never trigger a load.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount > 9) {
					isLastRow = true;
				}
			}
		});
        // Initial load: shows the dialog, resets to page 1 and marks the result as a refresh.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("正在获取数据");
        progressDialog.show();
        if (CoreUtil.IS_ONLINE) {
            try {
                isRefresh=true;
                currentPage = 1;
                AsyncTaskExecutor.executeConcurrently(new ContentTask(
                                String.valueOf(System.currentTimeMillis())),
                        new String[] {""});
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            progressDialog.dismiss();
            ToastUtil.showShortMsg("请检查网络！！！");
        }
    }

    /**
     * applyDimension returns a float and the cast truncates; at density 2.0, 120dp becomes 240px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @OnClick({ R.id.searchView})
    public void talkSearchViewClick(View view){
        // Opens search with the "MESSAGE" flag "f".
        startActivity(new Intent(getActivity(),SearchActivity.class).putExtra("MESSAGE", "f"));
    }

    private class ContentTask extends AsyncTask<String, Void, ArrayList<Messages>> {
		private String name;
		public ContentTask(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Messages> doInBackground(String... params) {
			ArrayList<Messages> datalists = null;
			// Clearing code first means onPostExecute sees null, and shows message, when the
			// request or parsing fails.
			code = null;
			message = "请检查网络";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Requests 10 rows of page currentPage for the application's merchantId.
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.searchNewMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("pageSize",
					"10"));
			nameValuePairs.add(new BasicNameValuePair("currentPage",
					String.valueOf(currentPage)));
			try {
				String st = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);

				if (StringUtils.isNotEmpty(st)) {
					// Parses the body with the shared ObjectMapper; Jackson's parse errors are
					// IOExceptions and land in the catch below.
					Message data = CoreUtil.getObjectMapper().readValue(st,
							Message.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						// Rows and the end flag are taken only when code is "000000"; any other
						// code leaves datalists null, so onPostExecute shows the server's message.
						if (code.equals("000000")) {
							datalists = data.datas.messages;
                            end=data.datas.end;
						}
						
					}
				}
			} catch (IOException e) {
				// On failure datalists stays null and message keeps the default text.
				e.printStackTrace();

			}

			return datalists;
		}

		/**
		 * 通知主线程刷新列表
		 */
		@Override
		protected void onPostExecute(ArrayList<Messages> data) {
			try {
				// Both a non-null list and code "000000" are needed; this duplicates the
				// background check because code is a shared field.
				if (data != null && "000000".equals(code)) {
					
                    if (isRefresh) {
						datalistsd=data;
                        // A new adapter is set only when the first page has rows.
                        if (datalistsd.size() > 0) {
                            cardAdapters = new FansAdapters(getActivity());
                            listView.setAdapter(cardAdapters);
                        }
					} else {
						if (datalistsd.size() > 0) {
							// addItems appends to datalistsd itself; notifyDataSetChanged then
							// redraws from the longer list.
							cardAdapters.addItems(data);
							cardAdapters.notifyDataSetChanged();
						}
					}
                } else {
                    // Rolls the page back so the failed page is requested again on the next
                    // scroll.
                    currentPage--;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
				// The dialog is dismissed on both the success and the failure path.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Keeps no rows of its own: every method reads the outer datalistsd, and the item id is just
	 * the position.
	 */
	public class FansAdapters extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public FansAdapters(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

		}

		public void addItem(Messages item) {
			datalistsd.add(item);
		}

		public void addItems(ArrayList<Messages> items) {
			datalistsd.addAll(items);
		}

		public int getCount() {
			return datalistsd.size();
		}

		public Object getItem(int position) {
			return datalistsd.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			// Inflates and looks up the child views once per recycled row, storing them in the tag
			// for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.funs_ctivity_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.imageView = (ImageView) convertView.findViewById(R.id.fans_itme_new_mess);
				viewHodler.phone = (TextView) convertView.findViewById(R.id.fans_itme_messagess);
				viewHodler.time = (TextView) convertView.findViewById(R.id.fans_itme_time);
				viewHodler.name = (TextView) convertView.findViewById(R.id.fans_itme_name);
				viewHodler.imageViewa = (ImageView) convertView.findViewById(R.id.fans_itme_new_message);
				viewHodler.imageViews = (ImageView) convertView.findViewById(R.id.fans_itme_message_type);
				convertView.setTag(viewHodler);

			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			Messages item = datalistsd.get(position);
			// messageType "0" shows the content, anything else the title; text longer than 10
			// chars is cut, so a 14-char text shows its first 10 chars plus "...".
			if (item.messageType.equals("0")){
               if ( item.content.length()>10){
                   viewHodler.phone.setText(item.content.substring(0,10)+"...");
               }else{
                   viewHodler.phone.setText(item.content);
               }
			}else {
                if (item.title.length()>10){
                    viewHodler.phone.setText(item.title.substring(0,10)+"...");
                }else{
                    viewHodler.phone.setText(item.title);
                }
			}

			// A non-empty remark is shown instead of the nickname.
			if (StringUtils.isNotEmpty(item.remark)) {
				viewHodler.name.setText(item.remark);
			}else{
				viewHodler.name.setText(item.nickName);
			}
			viewHodler.time.setText(item.messageTimeStr);
			// fansType "0" picks one type icon; any other value picks the other.
			if (item.fansType.equals("0")) {
				viewHodler.imageViews.setImageResource(R.drawable.dailog_w);
			}else{
				viewHodler.imageViews.setImageResource(R.drawable.dailog_z);
			}
			// Both branches set visibility because recycled rows keep the previous row's state.
			if (item.status.equals("0")) {
				viewHodler.imageViewa.setVisibility(View.VISIBLE);
			}else{
				viewHodler.imageViewa.setVisibility(View.GONE);

			}
			// Loads the avatar asynchronously into the recycled ImageView using the options and
			// listener set in the constructor.
			imageLoader.displayImage(item.headImgUrl, viewHodler.imageView, options, animateFirstListener);

			return convertView;
		}

		class ViewHodler {
			ImageView imageView; 
			TextView phone;
			TextView time;
			TextView name;
			ImageView imageViews;
			ImageView imageViewa;
		}

	}

	/**
	 * Sends a delete request for the messages of one fansId; it always returns null, so
	 * onPostExecute judges the result only by code.
	 */
	private class RemoTask extends AsyncTask<String, Void, ArrayList<Messages>> {
		private String name;
		private String fansId;

		public RemoTask(String name,String fans) {
			this.name = name;
            this.fansId=fans;
		}
		@Override
		protected ArrayList<Messages> doInBackground(String... params) {
			ArrayList<Messages> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.deleteMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("fansId",fansId));
			// Reset as in ContentTask so a failed request leaves code null and shows the default
			// message.
			code = null;
			message = "请检查网络";
			try {
				String st = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);

				if (StringUtils.isNotEmpty(st)) {
					Message data = CoreUtil.getObjectMapper().readValue(st,
							Message.class);
					if (data != null) {
						message = data.message;
						code = data.code;

					}
				}
			} catch (IOException e) {
				e.printStackTrace();

			}

			return datalists;
		}

		/**
		 * 通知主线程刷新列表
		 */
		@Override
		protected void onPostExecute(ArrayList<Messages> data) {
			try {
				if ("000000".equals(code)) {
                    // Removes the row saved at swipe time and redraws; the list changes only after
                    // the server accepts.
                    datalistsd.remove(deletePosition);
                    cardAdapters.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

}
