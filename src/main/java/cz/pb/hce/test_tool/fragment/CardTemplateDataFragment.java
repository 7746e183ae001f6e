package cz.pb.hce.test_tool.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.pb.hce.test_tool.R;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.model.PageConfig;
import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Card template data fragment.
 */
public class CardTemplateDataFragment extends PageFragment {

  /**
   * List of card service error categories related to card template data.
   */
  private static final List<CardServiceErrorCategory> CARD_SERVICE_ERROR_CATEGORY_LIST = Collections
      .unmodifiableList(new ArrayList<CardServiceErrorCategory>() {
        {
          // These are the error categories this page reacts to in onErrorReceived.
          add(CardServiceErrorCategory.DEVICE);
          add(CardServiceErrorCategory.CARD_SERVICE);
          add(CardServiceErrorCategory.CARD_TEMPLATE);
          add(CardServiceErrorCategory.CARD_TEMPLATE_DATA);
        }
      });

  /**
   * HTML level begin format string.
   */
  private static final String FORMAT_LEVEL_BEGIN = "<%s>";

  /**
   * HTML level end format string.
   */
  private static final String FORMAT_LEVEL_END = "</%s>";

  /**
   * List name and attribute format string.
   */
  private static final String FORMAT_LIST_NAME_ATTRIBUTE = "%s %s";

  /**
   * Simple label with info format string.
   */
  private static final String FORMAT_SIMPLE_LABEL_WITH_INFO = "%s %s";

  /**
   * Card service error category.
   */
  private CardServiceErrorCategory cardServiceErrorCategory;

  /**
   * Card template.
   */
  private CardTemplate cardTemplate;

  /**
   * Error message.
   */
  private String errorMessage;

  @Override
  protected PageConfig configure() {
    PageHeaderMenuClicked pageHeaderMenuClicked = new PageHeaderMenuClicked();

    // Only broadcasts with this action reach onServiceReceived for this page.
    IntentFilter intentFilter = new IntentFilter(CardServiceFactory.HCE_SERVICE_CONFIG);

    return new PageConfig(R.layout.fragment_card_template_data, R.menu.menu_card_template_data_page,
        pageHeaderMenuClicked, CARD_SERVICE_ERROR_CATEGORY_LIST, intentFilter);
  }

  /*
   * 'Template' methods.
   */

  @Override
  protected void onCreate(View fragmentView) {
  }

  @Override
  protected void onErrorReceived(CardServiceErrorCategory cardServiceErrorCategory, String errorMessage, ApduResult apduResult) {
    // The base class handles the error first, and then this page keeps its own copy for the email.
    super.onErrorReceived(cardServiceErrorCategory, errorMessage, apduResult);

    // Recording the error and dropping the template makes the email subject and body switch to the
    // error branch, which is only taken while cardTemplate is null.
    this.cardServiceErrorCategory = cardServiceErrorCategory;
    this.errorMessage = errorMessage;

    // reset instance
    cardTemplate = null;
  }

  @Override
  protected void onServiceReceived(Intent intent) {
    // A missing extra still overwrites cardTemplate with null, but the container is rebuilt only
    // for a non-null template, so the earlier views stay on screen.
    cardTemplate = (CardTemplate) intent.getSerializableExtra(CardServiceFactory.EXTRA_CARD_TEMPLATE);
    if (cardTemplate != null) {
      // clear card template data container
      getDataContainer().removeAllViews();

      // get card template data
      CardTemplateData cardTemplateData = cardTemplate.getCardTemplateData();
      if (cardTemplateData != null) {

        // create card template data header
        TextView cardTemplateDataHeaderText = (TextView) getLayoutInflater()
            .inflate(R.layout.view_card_template_data_header, getViewGroup(), false);
        // The header view is always inflated but added only when the root entry is of type HEADER.
        // HEADER entries inside the child lists are ignored by the switch below.
        if (cardTemplateDataHeaderText != null && CardTemplateDataType.HEADER == cardTemplateData.getCardTemplateDataType()) {
          // create card template data header
          cardTemplateDataHeaderText.setText(cardTemplateData.getLabelResId());

          // add view
          getDataContainer().addView(cardTemplateDataHeaderText);
        }

        // create card template data
        createCardTemplateDataView(cardTemplateData.getCardTemplateDataList());

        // create card template data list spacer
        RelativeLayout cardTemplateDataListSpacerContainer = (RelativeLayout) getLayoutInflater()
            .inflate(R.layout.view_card_template_data_list_spacer, getViewGroup(), false);
        // The spacer is the last view added, after every nested entry.
        if (cardTemplateDataListSpacerContainer != null) {
          // add view
          getDataContainer().addView(cardTemplateDataListSpacerContainer);
        }
      }
    }
  }

  /*
   * Page header menu clicked.
   */

  /**
   * Page header menu clicked.
   */
  private class PageHeaderMenuClicked implements Toolbar.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      boolean menuItemClick = false;

      // Only the send action reports the click as handled. Other items return false so they can be
      // handled elsewhere.
      switch (item.getItemId()) {
        case R.id.action_send_card_template:
          // Both strings are built from the current state at click time, so they reflect the last
          // template or error received.
          sendEmail(createCardTemplateDataSubjectString(), createCardTemplateDataBodyString());
          menuItemClick = true;
          break;
        // default
        default:
          break;
      }

      return menuItemClick;
    }
  }

  /*
   * Card template data view creation.
   */

  /**
   * Creates card template data view.
   *
   * @param cardTemplateDataList Card template data list.
   */
  private void createCardTemplateDataView(List<CardTemplateData> cardTemplateDataList) {
    // A null list adds nothing. Null entries are skipped, so a partly filled list still renders.
    if (cardTemplateDataList != null) {
      for (CardTemplateData cardTemplateData : cardTemplateDataList) {
        if (cardTemplateData != null) {
          // Views are appended in list order, so the page order matches the data order.
          switch (cardTemplateData.getCardTemplateDataType()) {

            // CardTemplateDataType.SIMPLE
            case SIMPLE:
              // create card template data simple
              LinearLayout cardTemplateDataSimpleContainer = (LinearLayout) getLayoutInflater()
                  .inflate(R.layout.view_card_template_data_simple, getViewGroup(), false);
              // An injected-data entry is shown only when its value is non-empty. Every other
              // SIMPLE entry is shown even with an empty or null value.
              if (cardTemplateDataSimpleContainer != null) {
                // get card template data value
                String cardTemplateDataValue = cardTemplateData.getValue();

                // skip empty injected data
                if (R.string.collis_template_record_templates_template_injected_data != cardTemplateData.getLabelResId() ||
                    !TextUtils.isEmpty(cardTemplateDataValue)) {

                  // create card template data name
                  TextView cardTemplateDataNameText =
                      (TextView) cardTemplateDataSimpleContainer.findViewById(R.id.card_template_data_name_text);
                  if (cardTemplateDataNameText != null) {
                    // get card template label
                    String cardTemplateDataLabel = getString(cardTemplateData.getLabelResId());

                    // get card template label info
                    String cardTemplateLabelInfo = cardTemplateData.getLabelInfo();

                    // compose card template name
                    String cardTemplateName =
                        TextUtils.isEmpty(cardTemplateLabelInfo) ? cardTemplateDataLabel : String
                            .format(FORMAT_SIMPLE_LABEL_WITH_INFO, cardTemplateDataLabel,
                                cardTemplateLabelInfo);

                    // update view
                    cardTemplateDataNameText.setText(cardTemplateName);
                  }

                  // create card template data value
                  TextView cardTemplateDataValueText =
                      (TextView) cardTemplateDataSimpleContainer.findViewById(R.id.card_template_data_value_text);
                  if (cardTemplateDataValueText != null) {
                    // update view
                    cardTemplateDataValueText.setText(cardTemplateDataValue);
                  }

                  // add view
                  getDataContainer().addView(cardTemplateDataSimpleContainer);
                }
              }
              break;

            // CardTemplateDataType.LIST_PRIMARY
            case LIST_PRIMARY:
              // create primary card template data list
              createCardTemplateDataListView(R.layout.view_card_template_data_list_primary, null,
                  cardTemplateData);
              break;

            // CardTemplateDataType.LIST_SECONDARY
            case LIST_SECONDARY:
              // create secondary card template data list
              createCardTemplateDataListView(R.layout.view_card_template_data_list_secondary, null,
                  cardTemplateData);

              // create divider
              RelativeLayout cardTemplateDataListDividerContainer = (RelativeLayout) getLayoutInflater()
                  .inflate(R.layout.view_card_template_data_list_divider, getViewGroup(), false);
              // The divider is added after the secondary list and all its nested entries, closing
              // that group.
              if (cardTemplateDataListDividerContainer != null) {
                // add view
                getDataContainer().addView(cardTemplateDataListDividerContainer);
              }
              break;

            // CardTemplateDataType.LIST_SECONDARY_LABELED
            case LIST_SECONDARY_LABELED:
              // create labeled list secondary card template data
              createCardTemplateDataListView(R.layout.view_card_template_data_list_secondary_labeled,
                  null, cardTemplateData);
              break;

            // CardTemplateDataType.HEADER - already done
            // default
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Create card template data list view.
   *
   * @param layoutResId      Layout resource identifier for card template data list view.
   * @param numbering        Card template data list numbering. Can be {@code null}.
   * @param cardTemplateData The card template data.
   */
  private void createCardTemplateDataListView(int layoutResId, String numbering, CardTemplateData cardTemplateData) {
    // create card template data list
    RelativeLayout cardTemplateDataListContainer = (RelativeLayout) getLayoutInflater()
        .inflate(layoutResId, getViewGroup(), false);
    // This recurses through createCardTemplateDataView for the entry's children. Each list's
    // heading is added before its nested entries, so nesting depth follows the data.
    if (cardTemplateDataListContainer != null) {
      // create card template data numbering
      TextView cardTemplateDataNumberingText =
          (TextView) cardTemplateDataListContainer.findViewById(R.id.card_template_data_numbering_text);
      if (cardTemplateDataNumberingText != null) {
        // check numbering
        if (TextUtils.isEmpty(numbering)) {
          // hide view
          cardTemplateDataNumberingText.setVisibility(View.GONE);
        } else {
          // update view
          cardTemplateDataNumberingText.setText(numbering);

          // show view
          cardTemplateDataNumberingText.setVisibility(View.VISIBLE);
        }
      }

      // create card template data name
      TextView cardTemplateDataNameText =
          (TextView) cardTemplateDataListContainer.findViewById(R.id.card_template_data_name_text);
      if (cardTemplateDataNameText != null) {
        // compose card template name
        String cardTemplateDataName = getString(cardTemplateData.getLabelResId());

        // get card template data value
        String cardTemplateDataValue = cardTemplateData.getValue();

        // check card template data value
        if (!TextUtils.isEmpty(cardTemplateDataValue)) {
          // add value to card template data name
          cardTemplateDataName =
              String.format(FORMAT_LIST_NAME_ATTRIBUTE, cardTemplateDataName, cardTemplateDataValue);
        }

        // update view
        cardTemplateDataNameText.setText(cardTemplateDataName);
      }

      // add view
      getDataContainer().addView(cardTemplateDataListContainer);

      // create card template data
      createCardTemplateDataView(cardTemplateData.getCardTemplateDataList());
    }
  }

  /*
   * Format card template data in HTML format to send as email body.
   */

  /**
   * Create card template data subject string.
   *
   * @return Card template data subject string.
   */
  private String createCardTemplateDataSubjectString() {
    // This stays null when there is no template and no complete error, that is, when the category
    // or the message is missing.
    String subject = null;

    if (cardTemplate != null) {
      // get card template data
      CardTemplateData cardTemplateData = cardTemplate.getCardTemplateData();
      if (cardTemplateData != null) {
        // create subject string
        subject = String.format(FORMAT_SUBJECT, getString(R.string.app_name),
            getString(R.string.page_card_template_data), getString(cardTemplateData.getLabelResId()),
            cardTemplate.getCardTemplateFile().getName());
      }
    } else if (cardServiceErrorCategory != null && errorMessage != null) {

      // Example: "App - Card template data : Device", with the three parts taken from string
      // resources.
      subject = String.format(FORMAT_SUBJECT_ERROR, getString(R.string.app_name),
          getString(R.string.page_card_template_data), getString(cardServiceErrorCategory.getLabelResId()));
    }

    return subject;
  }

  /**
   * Create card template data body string.
   *
   * @return Card template data body string.
   */
  private String createCardTemplateDataBodyString() {
    // The HTML skeleton is always produced, so the body is a valid, empty document when there is
    // neither a template nor an error.
    StringBuilder stringBuilder = new StringBuilder();

    // create HTML document and header
    stringBuilder.append("<!DOCTYPE html>").append("<html lang=\"en\">").append("<head>")
        .append("<title>").append("</title>").append("</head>").append("<body>");

    if (cardTemplate != null) {
      // get card template data
      CardTemplateData cardTemplateData = cardTemplate.getCardTemplateData();
      if (cardTemplateData != null) {
        // create card template data list
        createCardTemplateDataBody(stringBuilder, cardTemplateData.getCardTemplateDataList());
      }
    } else if (cardServiceErrorCategory != null && errorMessage != null) {
      // The error message is appended as-is between paragraph tags.
      stringBuilder.append("<p>").append(errorMessage).append("</p>");
    }

    // close HTML document
    stringBuilder.append("</body>").append("</html>");

    return stringBuilder.toString();
  }

  /**
   * Create card template data body.
   *
   * @param stringBuilder         String builder.
   * @param cardTemplateDataList  Card template data list.
   */
  private void createCardTemplateDataBody(StringBuilder stringBuilder,
                                          List<CardTemplateData> cardTemplateDataList) {
    // A null list is treated as empty. Null entries inside it are skipped.
    if (stringBuilder != null && cardTemplateDataList != null ) {
      for (CardTemplateData cardTemplateData : cardTemplateDataList) {
        if (cardTemplateData != null) {
          // The email rule differs from the view rule. Injected data is dropped only when its
          // value is null, so an empty value still prints the label. The paragraph tags are
          // written even when the entry is dropped.
          switch (cardTemplateData.getCardTemplateDataType()) {

            // CardTemplateDataType.SIMPLE
            case SIMPLE:
              // open paragraph
              stringBuilder.append("<p>").append("<small>");

              // get card template data label
              String cardTemplateDataLabel = getString(cardTemplateData.getLabelResId());

              // get card template data value
              String cardTemplateDataValue = cardTemplateData.getValue();

              // check card template data
              if (cardTemplateDataLabel != null &&
                  (cardTemplateDataValue != null ||
                      R.string.collis_template_record_templates_template_injected_data != cardTemplateData
                          .getLabelResId())) {

                // get card template label info
                String cardTemplateLabelInfo = cardTemplateData.getLabelInfo();

                // compose card template name
                String cardTemplateName = TextUtils.isEmpty(cardTemplateLabelInfo) ? cardTemplateDataLabel : String
                    .format(FORMAT_SIMPLE_LABEL_WITH_INFO, cardTemplateDataLabel, cardTemplateLabelInfo);

                // create card template data name
                stringBuilder.append("<b>").append(cardTemplateName).append("</b>");


                // create card template data value
                if (cardTemplateDataValue != null) {
                  // add name and value to paragraph
                  stringBuilder.append("&nbsp;").append(cardTemplateDataValue);
                }
              }

              // close paragraph
              stringBuilder.append("</small>").append("</p>");
              break;

            // CardTemplateDataType.LIST_PRIMARY
            case LIST_PRIMARY:
              // create primary card template data list
              createCardTemplateDataBodyList(stringBuilder, cardTemplateData, "h3");

              // create line break for primary list
              stringBuilder.append("<br>");
              break;

            // CardTemplateDataType.LIST_SECONDARY
            case LIST_SECONDARY:
              // Heading levels are h3 for primary, h5 for labeled secondary and h6 for secondary
              // lists. Only primary lists are followed by a line break.
              createCardTemplateDataBodyList(stringBuilder, cardTemplateData, "h6");
              break;

            // CardTemplateDataType.LIST_SECONDARY_LABELED
            case LIST_SECONDARY_LABELED:
              // create labeled list secondary card template data
              createCardTemplateDataBodyList(stringBuilder, cardTemplateData, "h5");
              break;

            // default
            default:
              break;
          }
        }
      }
    }
  }


  /**
   * Create card template data body list.
   *
   * @param stringBuilder         String builder.
   * @param cardTemplateData      The card template data.
   * @param level                 Level as 'h3', 'h4', ... .
   */
  private void createCardTemplateDataBodyList(StringBuilder stringBuilder,
                                              CardTemplateData cardTemplateData, String level) {
    // Nothing is written for a null builder, a null entry or an empty level, which keeps the div
    // tags balanced.
    if (stringBuilder != null && cardTemplateData != null && !TextUtils.isEmpty(level)) {
      // get card template data name
      String cardTemplateDataName = getString(cardTemplateData.getLabelResId());

      // get card template data value
      String cardTemplateDataValue = cardTemplateData.getValue();

      // open div
      stringBuilder.append("<div>").append(String.format(FORMAT_LEVEL_BEGIN, level));
      if (!TextUtils.isEmpty(cardTemplateDataValue)) {
        // Example: label "Record" with value "01" gives "Record 01". An empty value leaves the
        // label alone.
        cardTemplateDataName = String.format(FORMAT_LIST_NAME_ATTRIBUTE, cardTemplateDataName, cardTemplateDataValue);
      }
      // The heading closes before the children are written, so nested entries sit inside the div
      // but outside the heading.
      stringBuilder.append(cardTemplateDataName).append(String.format(FORMAT_LEVEL_END, level));

      // create list content
      createCardTemplateDataBody(stringBuilder,
          cardTemplateData.getCardTemplateDataList());

      // close div
      stringBuilder.append("</div>");
    }
  }

}
