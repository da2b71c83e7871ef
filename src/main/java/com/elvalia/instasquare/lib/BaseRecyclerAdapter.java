/*
 * Generic RecyclerView adapter whose defaults create no holders, bind nothing and report zero
 * items, so subclasses override what they need.
 */
package com.elvalia.instasquare.lib;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    return null;
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {

  }

  @Override
  public int getItemCount() {
    return 0;
  }
}
