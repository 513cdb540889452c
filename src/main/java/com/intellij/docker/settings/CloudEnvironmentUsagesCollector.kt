/*
 * Reports usage statistics about which cloud and DevOps command-line tools are installed locally,
 * plus whether a kubeconfig file exists in the user's home. getMetrics reads the PATH entries
 * once, keeps the names from the fixed tool list found there, and turns each into a
 * "tool.installed" event. It then adds one "config.exists" event if the kubeconfig file is
 * present. Both events are registered on the same "cloud.tools" group in the companion object. The
 * companion's properties must stay in their current order, because Kotlin initializes them top to
 * bottom and the event registrations read GROUP and CLI_EXECUTABLES.
 */
package com.intellij.docker.settings

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.EnvironmentScanner
import com.intellij.util.SystemProperties
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

internal class CloudEnvironmentUsagesCollector : ApplicationUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(): Set<MetricEvent> {
    // Read once and reused for every tool check, so PATH is not rescanned for each name.
    val commands = EnvironmentScanner.getPathNames()

    // Keeps the order of CLI_EXECUTABLES and yields an empty list when none of the tools is found.
    val tools = CLI_EXECUTABLES.filter { command ->
      EnvironmentScanner.hasToolInLocalPath(commands, command)
    }

    // Made mutable only so the kubeconfig event can be appended below.
    val metricEvents = tools
      .map { TOOL_INSTALLED.metric(it) }
      .toMutableList()

    // Resolves the home directory plus ".kube/config", for example /home/u to
    // /home/u/.kube/config; a home value that is not a valid path yields null, so no config event
    // is sent and no exception is thrown.
    val kubeconfigPath = try {
      FileSystems.getDefault().getPath(SystemProperties.getUserHome()).resolve(Path.of(".kube", "config"))
    }
    catch (ignored: InvalidPathException) {
      null
    }
    // Files.exists also returns false when existence cannot be determined, so an unreadable
    // location counts as absent.
    if (kubeconfigPath != null && Files.exists(kubeconfigPath)) {
      metricEvents.add(CONFIG_EXISTS.metric(KUBECONFIG_ID))
    }

    return metricEvents.toSet()
  }

  private companion object {
    /**
     * The second argument is the group's version number.
     */
    private val GROUP: EventLogGroup = EventLogGroup("cloud.tools", 16)

    /**
     * Serves both as the list of names to look for and as the allowed values of the "tool" field,
     * so a tool added here is scanned and accepted in one step.
     */
    private val CLI_EXECUTABLES = listOf(
      "aliyun",
      "amplify",
      "ansible",
      "argocd",
      "aws",
      "az",
      "bamboo",
      "bosh",
      "bpftrace",
      "buildkite-agent",
      "calicoctl",
      "cdk",
      "cdktf",
      "cf-cli",
      "cfn",
      "chalice",
      "chaos-mesh",
      "chaoskube",
      "chef",
      "cilium",
      "circleci",
      "cloud-nuke",
      "clusterctl",
      "code",
      "codium",
      "colima",
      "conftest",
      "consul",
      "copilot",
      "crane",
      "crictl",
      "critest",
      "crossplane",
      "ctr",
      "cursor",
      "custodian",
      "datadog-agent",
      "devcontainer-cli",
      "devspace",
      "docker",
      "dockviz",
      "doctl",
      "doppler",
      "draft",
      "drone",
      "eb",
      "ecs-cli",
      "eksctl",
      "elastic-agent",
      "elastic-apm",
      "envoy",
      "esc",
      "etcdctl",
      "exo",
      "firectl",
      "flagger",
      "fleet",
      "fluent-bit",
      "fluentd",
      "flux",
      "fly",
      "gcloud",
      "gitpod",
      "glab",
      "grafana",
      "hadolint",
      "harbor",
      "hcloud",
      "hcp",
      "helm",
      "helmfile",
      "hivemind",
      "hubble",
      "ibmcloud",
      "istioctl",
      "jenkins-cli",
      "jf",
      "k0s",
      "k3d",
      "k3s",
      "k3sup",
      "k9s",
      "kibana",
      "kind",
      "kpack",
      "krew",
      "kube-score",
      "kubebench",
      "kubecfg",
      "kubeconform",
      "kubecost",
      "kubectl",
      "kubectx",
      "kubefwd",
      "kubens",
      "kubescape",
      "kubeseal",
      "kubetail",
      "kustomize",
      "lima",
      "linkerd",
      "linode-cli",
      "localstack",
      "lxc",
      "lxd",
      "meshery",
      "microk8s",
      "minikube",
      "mirrord",
      "ncp",
      "nerdctl",
      "newrelic",
      "ngrok",
      "nifi",
      "nomad",
      "oci-cli",
      "okteto",
      "openebs",
      "openstack",
      "otel",
      "overmind",
      "pachctl",
      "packer",
      "parca",
      "pluto",
      "podman",
      "polaris",
      "porter",
      "pre-commit",
      "promtool",
      "pulumi",
      "puppet",
      "quarkus",
      "rancher",
      "rke",
      "sam",
      "sceptre",
      "scontrol",
      "scw",
      "semgrep",
      "serverless",
      "sf",
      "shellcheck",
      "skaffold",
      "sops",
      "spinnaker",
      "splunk",
      "sst",
      "st2",
      "stern",
      "sumocli",
      "sysdig-cli-scanner",
      "tanka",
      "tanzu",
      "tccli",
      "telepresence",
      "tempo-cli",
      "terraform",
      "terraform-docs",
      "terragrunt",
      "terramate",
      "terrascan",
      "tflint",
      "tfsec",
      "tfswitch",
      "thanos",
      "theia",
      "tilt",
      "tinkerbell",
      "tofu",
      "tracee",
      "travis",
      "trivy",
      "vagrant",
      "vault",
      "vectr",
      "velero",
      "vmctl",
      "werf",
      "wing",
      "yamllint",
      "yc",
      "yq",
      "zabbix-cli",
      "zappa"
    )

    private val TOOL_INSTALLED = GROUP.registerEvent(
      "tool.installed",
      EventFields.String("tool", CLI_EXECUTABLES))

    /**
     * Shared between the metric value and the field's only allowed value, so the two always match.
     */
    private const val KUBECONFIG_ID = "kubeconfig"

    private val CONFIG_EXISTS = GROUP.registerEvent(
      "config.exists",
      EventFields.String("config", listOf(KUBECONFIG_ID)))

  }
}
