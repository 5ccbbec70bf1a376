/*
 * Binds a linked list of ProductInfo objects to list rows, each showing an image fetched from the
 * product's URL and a description text. The adapter holds the caller's list itself, so the caller
 * changes that list and then calls notifyDataSetChanged to refresh the view. getCount and getItem
 * read the list directly.
 */
package com.lantefen.iotoksnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.iotoksnapp.R;
import com.lantefen.iotoksnapp.info.ProductInfo;
import com.lantefen.iotoksnapp.utils.ImageUtils.GetImageByUrl;

import java.util.LinkedList;

public class ProductListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private LinkedList<ProductInfo> myProductList;
    public ProductListAdapter(Context context, LinkedList<ProductInfo> list) {
        mContext = context;
        myProductList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated and its child views are cached in a holder
        // stored as the view's tag, and a recycled row takes its holder back from that tag.
        ViewHolder holder = new ViewHolder();
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.product_list_item,parent,false);
            holder.productImage = (ImageView) convertView.findViewById(R.id.product_item_image);
            holder.productDescribe = (TextView) convertView.findViewById(R.id.product_item_describe);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(!myProductList.get(position).equals("")) {
            String url = myProductList.get(position).getUrl().toString();
            // A new loader is created on every bind and is given the row's image view and the
            // product URL.
            GetImageByUrl getImageByUrl = new GetImageByUrl();
            getImageByUrl.setImage(holder.productImage,url);
            holder.productDescribe.setText(myProductList.get(position).getProductDescribe());
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return myProductList.get(position);
    }

    @Override
    public int getCount() {
        return myProductList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions, so an ID does not stay with an item when the list changes.
        return position;
    }

    class ViewHolder {
        public ImageView productImage;
        public TextView productDescribe;
    }
}
