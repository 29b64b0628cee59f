/*
 * Shows SMB server entries in a RecyclerView through SmbFileAdapter instead of the parent's node
 * list. Nodes handed in before onCreateView has built the adapter wait in pendingNodes and are
 * passed to it once the view exists. getNodes reads back from the adapter, and the selection is
 * always empty.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.adapters.SmbFileAdapter;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.model.IdViewPair;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The network neighbourhood page: the recent and found SMB servers in collapsible groups. Its
 * rows open their server themselves, so it keeps no selection of its own.
 */
public class FragmentSmbRoot extends ContentFragment {
    /**
     * Exists only after onCreateView; until then setNodes parks nodes and getNodes returns null.
     */
    private SmbFileAdapter smbAdapter;
    private IdViewPair selectedPair;
    /**
     * Only the latest early list is kept: a second setNodes before the view exists replaces the
     * first.
     */
    private List<FileSystemObject> pendingNodes;

    public static FragmentSmbRoot newInstance() {
        return new FragmentSmbRoot();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smb_root, parent, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.smb_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        smbAdapter = new SmbFileAdapter(getActivity(), pathNavigator, this);
        list.setAdapter(smbAdapter);
        // Cleared after use so a later setNodes goes straight to the adapter.
        if (pendingNodes != null) {
            smbAdapter.setItems(pendingNodes);
            pendingNodes = null;
        }
        return view;
    }

    @Override
    public void setNodes(List<FileSystemObject> nodes, boolean clearSelection, boolean keepPosition,
                         ArrayList<String> select) {
        if (smbAdapter != null) {
            smbAdapter.setItems(nodes);
        } else {
            pendingNodes = nodes;
        }
    }

    @Override
    public List<FileSystemObject> getNodes() {
        return smbAdapter == null ? null : smbAdapter.getItems();
    }

    @Override
    public List<FileSystemObject> getSelectedNodes() {
        // A new empty list on each call, so callers may change it freely.
        return new ArrayList<>();
    }

    /**
     * The row last marked selected, and its position.
     */
    public IdViewPair getSelectedPair() {
        return selectedPair;
    }
}
