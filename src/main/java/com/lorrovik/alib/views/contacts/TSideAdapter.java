/*
 * Flattens models into one RecyclerView list of group headers, each followed by its children.
 * sortModel buckets models by initial in the order of the side bar's letters, and refresh stores
 * those groups. getItemCount, getItemViewType and onBindViewHolder map flat positions back to
 * group and child indices through transformPosition. Subclasses create and bind the group and
 * child holders, and TViewHolder wraps whichever one was built and records its type. tSideBar must
 * be assigned before refresh or sortModel runs, since the letters are read from it.
 */
package com.lorrovik.alib.views.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An adapter grouping models by their initials for {@link TSideBar}
 */
public abstract class TSideAdapter<Model extends TSideModel,
        GVH extends TSideAdapter.GroupViewHolder,
        CVH extends TSideAdapter.ChildViewHolder> extends RecyclerView.Adapter<TSideAdapter.TViewHolder<GVH, CVH>> {

    public static final int GROUP_TYPE = 1;
    public static final int CHILD_TYPE = 2;
    protected Context mContext;
    /**
     * Groups in letter order. getList returns this same list, so changes made through it get none
     * of the notify calls that refresh makes.
     */
    protected List<TSideParent<Model>> mList;
    TSideBar tSideBar;

    public TSideAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    public List<TSideParent<Model>> getList() {
        return mList;
    }

    /**
     * Null models just leaves the list empty. The first notify reports the cleared state before
     * the new groups are added.
     */
    public void refresh(List<Model> models) {
        mList.clear();
        notifyDataSetChanged();
        if (models != null) {
            mList.addAll(sortModel(models));
            notifyDataSetChanged();
        }
    }

    /**
     * A model whose initial equals none of the letters lands in no group and is not shown, and a
     * letter with no models yields no group. Each letter scans every model, so the cost is letters
     * times models.
     */
    public List<TSideParent<Model>> sortModel(List<Model> models) {
        List<TSideParent<Model>> parents = new LinkedList<>();
        for (String s : tSideBar.mLetters) {
            TSideParent<Model> parent = new TSideParent<>();
            parent.setInitial(s);
            for (Model m : models) {
                if (s.equals(m.getInitial())) {
                    parent.addModel(m);
                }
            }
            if (parent.getModels().size() > 0) {
                parents.add(parent);
            }
        }
        return parents;
    }

    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getItemCount() {
        // One row per group header plus one per model, e.g. group A with 2 models and B with 1
        // give 2 + 3 = 5.
        int extra = 0;
        extra += mList.size();
        for (TSideParent<Model> p : mList) {
            extra += p.getModels().size();
        }
        return extra;
    }

    public TSideParent<Model> getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    public Model getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getModels().get(childPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // A child index of 0 or more means a model row, and -1 marks a header.
        int[] out = transformPosition(position);
        return out[1] >= 0 ? CHILD_TYPE : GROUP_TYPE;
    }

    public boolean isGroupType(int position) {
        return getItemViewType(position) == GROUP_TYPE;
    }

    public boolean isChildType(int position) {
        return getItemViewType(position) == CHILD_TYPE;
    }

    // Maps a list position to {groupPosition, childPosition}; childPosition is -1 for a group item
    int[] transformPosition(int lvPosition) {
        // lastLvPosition tracks the flat position of the last row of the groups seen so far. With
        // A(2) and B(1), position 4 runs as follows: A ends at 2, B's header is 3 and B ends at 4.
        // Since 3 < 4 <= 4, the child index is 4 - 3 - 1 = 0, giving {1, 0}.
        int lastLvPosition = -1;
        int position;
        for (int i = 0; i < mList.size(); i++) {
            TSideParent<Model> parent = mList.get(i);
            ++lastLvPosition;
            if (lvPosition == lastLvPosition) {
                position = -1;
                return new int[]{i, position};
            }

            lastLvPosition += parent.getModels().size();
            if (lastLvPosition - parent.getModels().size() < lvPosition && lastLvPosition >= lvPosition) {
                position = lvPosition - (lastLvPosition - parent.getModels().size()) - 1;
                return new int[]{i, position};
            }
        }
        // A position past the end falls back to the first group's header.
        return new int[]{0, -1};
    }

    @Override
    public TViewHolder<GVH, CVH> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case GROUP_TYPE:
                return new TViewHolder<GVH, CVH>(onCreateGroupHolder(parent));
            case CHILD_TYPE:
                return new TViewHolder<GVH, CVH>(onCreateChildHolder(parent));
            default:
                // Not reached for types from getItemViewType, which returns only the two above;
                // this holder wraps neither a group nor a child holder.
                return new TViewHolder<GVH, CVH>(new FrameLayout(mContext));
        }
    }

    @Override
    public void onBindViewHolder(TViewHolder<GVH, CVH> holder, int position) {
        // Switches on the type stored in the holder. onCreateViewHolder set it from the viewType
        // that RecyclerView requested for holders of this kind.
        switch (holder.viewType) {
            case GROUP_TYPE:
                onBindGroupHolder(holder.groupViewHolder, transformPosition(position)[0]);
                break;
            case CHILD_TYPE:
                int[] index = transformPosition(position);
                onBindChildHolder(holder.childViewHolder, index[0], index[1]);
                break;
        }
    }

    public abstract GVH onCreateGroupHolder(ViewGroup group);

    public abstract CVH onCreateChildHolder(ViewGroup parent);

    public abstract void onBindGroupHolder(GVH holder, int groupPosition);

    public abstract void onBindChildHolder(CVH holder, int groupPosition, int childPosition);

    // The template of group items
    public static class GroupViewHolder {
        public final View itemView;

        public GroupViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    // The template of child items
    public static class ChildViewHolder {
        public final View itemView;

        public ChildViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    static class TViewHolder<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
            extends RecyclerView.ViewHolder {
        GVH groupViewHolder;
        CVH childViewHolder;
        int viewType = GROUP_TYPE;

        /**
         * The two constructors overload on GVH and CVH, which erase to GroupViewHolder and
         * ChildViewHolder. The static type of the argument therefore picks the constructor that
         * sets the matching viewType.
         */
        TViewHolder(GVH groupViewHolder) {
            super(groupViewHolder.itemView);
            this.groupViewHolder = groupViewHolder;
            viewType = GROUP_TYPE;
        }

        TViewHolder(CVH childViewHolder) {
            super(childViewHolder.itemView);
            this.childViewHolder = childViewHolder;
            viewType = CHILD_TYPE;
        }

        TViewHolder(FrameLayout emptyHolder) {
            super(emptyHolder);
            viewType = GROUP_TYPE;
        }
    }
}
