/*
 * Shows one queued print job as a row with a type label and a bill reference, plus a delete icon
 * that hands the bound job to PrintingListener. create inflates the row at full width. bind stores
 * the job, which the delete click then reads.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;

import printer.model.PrintJob;

public class PrintingHolder extends RecyclerBaseHolder {
    private TextView nameView;
    private TextView typeView;
    private ImageView deleteView;
    private PrintingListener listener;
    private PrintJob printJob;

    private void bindViews(View view) {
        nameView = (TextView) view.findViewById(R.id.name);
        typeView = (TextView) view.findViewById(R.id.type);
        deleteView = (ImageView) view.findViewById(R.id.delete);
        deleteView.setOnClickListener(this::onDeleteClick);
    }

    private void onDeleteClick(View view) {
        listener.onDeleteClick(printJob);
    }

    private static int getLayoutId() {
        return R.layout.adapter_printing;
    }

    public static PrintingHolder create(Context context, LayoutInflater inflater, PrintingListener listener) {
        View itemView = inflater.inflate(getLayoutId(), null);
        int width = RecyclerView.LayoutParams.MATCH_PARENT;
        int height = RecyclerView.LayoutParams.WRAP_CONTENT;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new PrintingHolder(context, itemView, listener);
    }

    private void bindJob(PrintJob printJob) {
        this.printJob = printJob;
        // The checks run in a fixed order, so a job flagged as both bill and label shows as bill,
        // and a job that is none of bill, label or shift report shows its raw action text.
        if (printJob.isPrintBill())
            typeView.setText(R.string.print_bill);
        else if (this.printJob.isPrintLabel())
            typeView.setText(R.string.print_label);
        else if(!this.printJob.isPrintShiftReport())
            typeView.setText(this.printJob.getAction());
        else
            typeView.setText(R.string.print_report_shift);
        // The name is cleared when there is no sale snapshot, so a recycled row does not keep the
        // previous job's bill reference. Otherwise it reads the bill string, a colon and the
        // transaction id suffix.
        if(this.printJob.getSaleSnapshot() != null)
            nameView.setText(resources.getString(R.string.bill) + ": " + this.printJob.getSaleSnapshot().getTranIdSuffix());
        else
            nameView.setText("");
    }

    public void bind(Object object) {
        bindJob((PrintJob) object);
    }

    public PrintingHolder(Context context, View itemView, PrintingListener listener) {
        super(context, itemView);
        this.listener = listener;
        bindViews(getItemView());
    }

    public interface PrintingListener {
        void onDeleteClick(PrintJob printJob);
    }
}
