/*
 * Every position passed here is an adapter position that was checked against NO_POSITION before
 * the call.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

//다운로드 목록 행에서 일어난 일을 화면에 알림
public interface DownloadAdapterListener {
    void onItemClick(int position);

    void onItemInfo(int position);

    void onItemChanged(int position);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
